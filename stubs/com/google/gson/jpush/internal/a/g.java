// Stand-in for the shaded Gson's adapter-annotation support (the real copy can't be had).
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.al;
import com.google.gson.jpush.am;
import com.google.gson.jpush.a.a_2;
import com.google.gson.jpush.annotations.b;
import com.google.gson.jpush.internal.f;
import com.google.gson.jpush.k;

final class g {
    /** The adapter that the annotation names, or the one that the factory it names makes. */
    static al<?> a(f constructors, k gson, a_2<?> token, b annotation) {
        Object instance = constructors.a(a_2.a(annotation.a())).construct();
        // Any other class fails here with ClassCastException; Gson throws
        // IllegalArgumentException.
        return instance instanceof am ? ((am) instance).a(gson, token) : (al<?>) instance;
    }
}
