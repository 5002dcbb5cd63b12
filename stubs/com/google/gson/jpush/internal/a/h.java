// Stand-in for the shaded Gson's tree reader (the real copy can't be had): reads a JsonElement
// through Gson's JsonTreeReader.
package com.google.gson.jpush.internal.a;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.jpush.b.a_2;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

public final class h extends a_2 {
    private final JsonTreeReader tree;

    public h(JsonElement element) {
        super(new StringReader(""));
        // Calls not overridden below, such as close(), reach the empty StringReader, so reads
        // still work after close(), unlike Gson's JsonTreeReader.
        tree = new JsonTreeReader(element);
    }

    /** Makes the name that the reader is on its next value. */
    public void o() {
        try {
            tree.promoteNameToValue();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    @Override
    public void beginArray() throws IOException {
        tree.beginArray();
    }

    @Override
    public void endArray() throws IOException {
        tree.endArray();
    }

    @Override
    public void beginObject() throws IOException {
        tree.beginObject();
    }

    @Override
    public void endObject() throws IOException {
        tree.endObject();
    }

    @Override
    public boolean hasNext() throws IOException {
        return tree.hasNext();
    }

    @Override
    public JsonToken peek() throws IOException {
        return tree.peek();
    }

    @Override
    public String nextName() throws IOException {
        return tree.nextName();
    }

    @Override
    public String nextString() throws IOException {
        return tree.nextString();
    }

    @Override
    public boolean nextBoolean() throws IOException {
        return tree.nextBoolean();
    }

    @Override
    public void nextNull() throws IOException {
        tree.nextNull();
    }

    @Override
    public double nextDouble() throws IOException {
        return tree.nextDouble();
    }

    @Override
    public long nextLong() throws IOException {
        return tree.nextLong();
    }

    @Override
    public int nextInt() throws IOException {
        return tree.nextInt();
    }

    @Override
    public void skipValue() throws IOException {
        tree.skipValue();
    }

    @Override
    public String getPath() {
        return tree.getPath();
    }
}
