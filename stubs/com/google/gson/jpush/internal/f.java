// Stand-in for the shaded Gson's constructor factory (the real copy can't be had): Gson's
// ConstructorConstructor.
package com.google.gson.jpush.internal;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.jpush.a.a_2;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

public final class f {
    private final ConstructorConstructor constructors =
            new ConstructorConstructor(Collections.emptyMap(), true, Collections.emptyList());

    @SuppressWarnings("unchecked")
    public <T> ObjectConstructor<T> a(a_2<T> token) {
        return constructors.get((TypeToken<T>) TypeToken.get(token.b()));
    }
}
