// Stand-in for the shaded Gson (the real copy can't be had): hands each type to com.google.gson.Gson.
package com.google.gson.jpush;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.jpush.a.a_2;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class k {
    private final Gson gson = new Gson();

    /** Gson's adapter for the token's type. */
    @SuppressWarnings("unchecked")
    public <T> al<T> a(a_2<T> token) {
        TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(token.b()));
        // Each call makes a new wrapper, where Gson's getAdapter hands back its cached adapter.
        return new al<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                adapter.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return adapter.read(in);
            }
        };
    }
}
