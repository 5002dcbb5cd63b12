// Stand-in for the shaded Gson's type resolution (the real copy can't be had): Gson's GsonTypes.
package com.google.gson.jpush.internal;

import com.google.gson.internal.GsonTypes;

import java.lang.reflect.Type;

public final class b {
    /** toResolve with the type variables of context (whose raw class is raw) filled in. */
    public static Type a(Type context, Class<?> raw, Type toResolve) {
        return GsonTypes.resolve(context, raw, toResolve);
    }
}
