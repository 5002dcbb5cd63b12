// Stand-in for the shaded Gson's reflective bound field (the real copy can't be had).
package com.google.gson.jpush.internal.a;

import com.google.gson.jpush.a.a_2;
import com.google.gson.jpush.al;
import com.google.gson.jpush.k;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

final class r extends t {
    private final Field field;
    private final al<Object> adapter;
    private final boolean primitive;

    @SuppressWarnings("unchecked")
    r(q factory, String name, boolean serialize, boolean deserialize, k gson, Field field,
            a_2<?> token, boolean primitive) {
        super(name, serialize, deserialize);
        this.field = field;
        this.adapter = q.access$3200(factory, gson, field, token);
        this.primitive = primitive;
    }

    @Override
    void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
        adapter.write(writer, field.get(value));
    }

    @Override
    void a(JsonReader reader, Object value) throws IOException, IllegalAccessException {
        Object fieldValue = adapter.read(reader);
        // A JSON null leaves a primitive field at its value.
        if (fieldValue != null || !primitive) {
            field.set(value, fieldValue);
        }
    }
}
