// Stand-in for the shaded Gson's primitives (the real copy can't be had): Gson's Primitives.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class af {
    /** Whether type is a primitive such as int. */
    public static boolean a(Type type) {
        return Primitives.isPrimitive(type);
    }
}
