// Stand-in for the shaded Gson's adapter annotation (the real copy can't be had).
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface b {
    /** An adapter (al) or adapter factory (am) class. */
    Class<?> a();
}
