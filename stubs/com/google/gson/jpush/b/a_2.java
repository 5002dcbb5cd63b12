// Stand-in for the shaded Gson's stream reader (the real copy can't be had): Gson's JsonReader,
// with the peeked state that promoting a name to a value sets kept in i, in Gson's codes.
package com.google.gson.jpush.b;

import com.google.gson.JsonIOException;
import com.google.gson.jpush.internal.u;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public class a_2 extends JsonReader {
    // Gson's codes for each JsonToken, in its declaration order: a name is a double-quoted name
    // (13), a string a double-quoted string (9).
    private static final int[] CODES = {3, 4, 1, 2, 13, 9, 16, 5, 7, 17};

    static {
        u.a = new b();
    }

    /** 0, or the code of a name that was promoted to a value and is not read yet (8, 9 or 10). */
    int i;

    public a_2(Reader in) {
        super(in);
    }

    static int access$3400(a_2 reader) {
        // Each kind gives one code here, so false gives 5 like true, where Gson's peek state tells
        // them apart.
        return CODES[reader.f().ordinal()];
    }

    static String access$3500(a_2 reader) {
        return reader.toString();
    }

    /** The next token. */
    JsonToken f() {
        try {
            return peek();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    String u() {
        return getPath();
    }

    long q() {
        return getCharacterOffset();
    }

    private String promoted() throws IOException {
        i = 0;
        return super.nextName();
    }

    @Override
    public JsonToken peek() throws IOException {
        return i != 0 ? JsonToken.STRING : super.peek();
    }

    @Override
    public String nextString() throws IOException {
        return i != 0 ? promoted() : super.nextString();
    }

    @Override
    public int nextInt() throws IOException {
        // A promoted "1.0" throws here; Gson's nextInt parses it as a double and gives 1.
        return i != 0 ? Integer.parseInt(promoted()) : super.nextInt();
    }

    @Override
    public long nextLong() throws IOException {
        return i != 0 ? Long.parseLong(promoted()) : super.nextLong();
    }

    @Override
    public double nextDouble() throws IOException {
        return i != 0 ? Double.parseDouble(promoted()) : super.nextDouble();
    }
}
