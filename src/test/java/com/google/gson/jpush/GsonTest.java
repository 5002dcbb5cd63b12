/*
 * Tests the reflective adapter and the reading of a name as a value, which GsonExample prints.
 * adapter builds the adapter for a class with Gson's upper camel case field naming, and reader
 * wraps a JSON string in the stream reader. Each test drives these through read, toJson or the
 * reader's token methods. Person gathers the cases the adapter must handle: a renamed field with
 * an alternate name, a transient field, a primitive with a default, a plain field, and a field
 * with its own adapter.
 */
package com.google.gson.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonParser;
import com.google.gson.jpush.annotations.b;
import com.google.gson.jpush.annotations.c;
import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.a.q;
import com.google.gson.jpush.internal.f;
import com.google.gson.jpush.internal.s;
import com.google.gson.jpush.internal.u;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;

public class GsonTest {

    /** Reads a word in upper case and writes it in lower case. */
    public static final class Shout extends al<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            // write receives the Java value that read upper-cased, so a round trip of hi holds HI
            // in the object and writes hi back to JSON.
            out.value(value.toLowerCase());
        }

        @Override
        public String read(JsonReader in) throws IOException {
            return in.nextString().toUpperCase();
        }
    }

    public static final class Person {
        /**
         * The test reads this field from the JSON key name and writes it back as full_name.
         */
        @c(a = "full_name", b = {"name"})
        String fullName;
        /**
         * The test expects the JSON password x to be ignored and this field left out of the
         * output.
         */
        transient String password = "kept";
        /**
         * The JSON gives Age as null, and the test expects the default 7 to stay and then be
         * written.
         */
        int age = 7;
        String city;
        @b(a = Shout.class)
        String word;
    }

    static final class Twice {
        @c(a = "id")
        String first;
        @c(a = "id")
        String second;
    }

    /** The reflective adapter for type, with Gson's upper camel case names. */
    @SuppressWarnings("unchecked")
    static <T> al<T> adapter(Class<T> type) {
        // UPPER_CAMEL_CASE turns age into Age, city into City and word into Word, which is why the
        // test JSON uses those keys; full_name comes from the annotation instead.
        q factory = new q(new f(), FieldNamingPolicy.UPPER_CAMEL_CASE::translateName, new s());
        return factory.a(new k(), (com.google.gson.jpush.a.a_2<T>) com.google.gson.jpush.a.a_2.a(type));
    }

    static com.google.gson.jpush.b.a_2 reader(String json) {
        return new com.google.gson.jpush.b.a_2(new StringReader(json));
    }

    @Test
    public void theReflectiveAdapterReadsAndWritesFieldsByJsonName() throws IOException {
        al<Person> adapter = adapter(Person.class);
        Person person = adapter.read(reader(
                "{\"name\":\"Ann Lee\",\"password\":\"x\",\"Age\":null,\"City\":\"Oslo\",\"Word\":\"hi\"}"));

        assertEquals("Ann Lee", person.fullName);
        assertEquals("kept", person.password);
        assertEquals(7, person.age);
        assertEquals("Oslo", person.city);
        assertEquals("HI", person.word);
        // password is absent from the output, and Age is written as 7 rather than null.
        assertEquals("{\"full_name\":\"Ann Lee\",\"Age\":7,\"City\":\"Oslo\",\"Word\":\"hi\"}", adapter.toJson(person));
    }

    @Test
    public void aClassThatDeclaresOneJsonNameTwiceIsRefused() {
        // The two fields both claim id, so the exception comes while the adapter is built, before
        // any JSON is read.
        assertThrows(IllegalArgumentException.class, () -> adapter(Twice.class));
    }

    @Test
    public void aNameIsReadAsAValueFromAStreamAndFromATree() throws IOException {
        com.google.gson.jpush.b.a_2 stream = reader("{\"7\": true, \"8\": false}");
        stream.beginObject();
        // After beginObject the next token is the name 7; after this call nextInt reads that name
        // and nextBoolean reads its value.
        u.a.a(stream);
        assertEquals(7, stream.nextInt());
        assertTrue(stream.nextBoolean());
        // The call is repeated for each name; endObject then confirms that both pairs were
        // consumed.
        u.a.a(stream);
        assertEquals(8, stream.nextInt());
        assertFalse(stream.nextBoolean());
        stream.endObject();

        // The same checks run on a reader over a tree parsed by JsonParser instead of over text.
        h tree = new h(JsonParser.parseString("{\"7\": true}"));
        tree.beginObject();
        u.a.a(tree);
        assertEquals(7, tree.nextInt());
        assertTrue(tree.nextBoolean());
        tree.endObject();
    }

    @Test
    public void promotingAnythingButANameIsRefused() throws IOException {
        com.google.gson.jpush.b.a_2 stream = reader("[\"7\"]");
        stream.beginArray();
        // Inside an array the next token is the string 7, not a name, so both readers throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> u.a.a(stream));

        h tree = new h(JsonParser.parseString("[\"7\"]"));
        tree.beginArray();
        assertThrows(IllegalStateException.class, () -> u.a.a(tree));
    }
}
