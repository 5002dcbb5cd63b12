// Stand-in for the shaded Gson's type token (the real copy can't be had): Gson's TypeToken.
package com.google.gson.jpush.a;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class a_2<T> {
    private final TypeToken<T> token;

    private a_2(TypeToken<T> token) {
        this.token = token;
    }

    public static a_2<?> a(Type type) {
        return new a_2<>(TypeToken.get(type));
    }

    /** The raw class. */
    public Class<? super T> a() {
        return token.getRawType();
    }

    /** The full type. */
    public Type b() {
        return token.getType();
    }
}
