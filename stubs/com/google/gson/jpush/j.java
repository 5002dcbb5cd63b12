// Stand-in for the shaded Gson's field naming strategy (the real copy can't be had).
package com.google.gson.jpush;

import java.lang.reflect.Field;

public interface j {
    /** The JSON name of a field. */
    String a(Field field);
}
