// Stand-in for the shaded Gson's excluder (the real copy can't be had): Gson's default Excluder,
// which leaves out static and transient fields and anonymous and local classes.
package com.google.gson.jpush.internal;

import com.google.gson.internal.Excluder;

import java.lang.reflect.Field;

public final class s {
    public boolean a(Class<?> type, boolean serialize) {
        return Excluder.DEFAULT.excludeClass(type, serialize);
    }

    public boolean a(Field field, boolean serialize) {
        return Excluder.DEFAULT.excludeField(field, serialize);
    }
}
