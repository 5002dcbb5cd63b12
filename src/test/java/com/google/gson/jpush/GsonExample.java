/*
 * Runs the same reads as the Gson tests but prints what comes back instead of asserting it. A
 * Person is read from JSON through the reflective adapter and written back, and Twice is offered
 * to show the refusal. Then a pending object name is read as an int value, first from the
 * character stream reader and then from a reader over a parsed tree.
 */
package com.google.gson.jpush;

import com.google.gson.JsonParser;
import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

import org.junit.Test;

/** The Gson pieces at work, printing what came back; started by the README, not by mvn test. */
public class GsonExample {

    @Test
    public void run() throws Exception {
        String json = "{\"name\":\"Ann Lee\",\"password\":\"x\",\"Age\":null,\"City\":\"Oslo\",\"Word\":\"hi\"}";
        al<GsonTest.Person> adapter = GsonTest.adapter(GsonTest.Person.class);
        GsonTest.Person person = adapter.read(GsonTest.reader(json));
        System.out.println("read " + json);
        System.out.println("  full_name=" + person.fullName + " password=" + person.password + " age=" + person.age
                + " city=" + person.city + " word=" + person.word);
        System.out.println("written back " + adapter.toJson(person));
        // Only the refusal is printed; if no exception comes, this step prints nothing.
        try {
            GsonTest.adapter(GsonTest.Twice.class);
        } catch (IllegalArgumentException e) {
            System.out.println("a class with one JSON name twice: refused (IllegalArgumentException)");
        }

        // The call comes right after beginObject, while the name 7 is the next token; GsonTest
        // shows that it is refused anywhere else.
        com.google.gson.jpush.b.a_2 stream = GsonTest.reader("{\"7\": true}");
        stream.beginObject();
        u.a.a(stream);
        System.out.println("stream reader: name read as the int " + stream.nextInt() + ", value " + stream.nextBoolean());
        h tree = new h(JsonParser.parseString("{\"7\": true}"));
        tree.beginObject();
        u.a.a(tree);
        System.out.println("tree reader: name read as the int " + tree.nextInt() + ", value " + tree.nextBoolean());
    }
}
