// Stand-in for the shaded Gson's bound field (the real copy can't be had): one JSON name of a field.
package com.google.gson.jpush.internal.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class t {
    /** The JSON name. */
    final String g;
    /** Whether it is written. */
    final boolean h;
    /** Whether it is read. */
    final boolean i;

    t(String name, boolean serialize, boolean deserialize) {
        this.g = name;
        this.h = serialize;
        this.i = deserialize;
    }

    /** Writes the field of value. */
    abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;

    /** Reads the next value into the field of value. */
    abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;
}
