// Stand-in for the shaded Gson's serialized-name annotation (the real copy can't be had).
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface c {
    /** The name that is written and read. */
    String a();

    /** Names that are read too. */
    String[] b() default {};
}
