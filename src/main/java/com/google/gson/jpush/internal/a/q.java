/*
 * Builds reflection-based adapters for object types. For a requested type it walks the class and
 * every superclass below Object, keeps each field the exclusion rules admit in at least one
 * direction, and binds each of its names to an r entry in an insertion-ordered map, which goes to
 * s with the result of a.a(token). Interfaces get an empty map, and a name bound twice raises an
 * IllegalArgumentException.
 */
package com.google.gson.jpush.internal.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
    private static final String z;
    final com.google.gson.jpush.internal.f a;
    private final com.google.gson.jpush.j naming;
    private final com.google.gson.jpush.internal.s exclusions;

    // XOR-decodes the message part used for duplicate field names
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        z = new String(chars).intern();
    }

    public q(com.google.gson.jpush.internal.f constructors, com.google.gson.jpush.j naming, com.google.gson.jpush.internal.s exclusions) {
        this.a = constructors;
        this.naming = naming;
        this.exclusions = exclusions;
    }

    // Uses the adapter named by the field's annotation, if any, else the one the context provides
    static com.google.gson.jpush.al access$3200(q factory, com.google.gson.jpush.k gson, Field field,
            com.google.gson.jpush.a.a_2 token) {
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        if (annotation != null) {
            // A null result from g.a falls through to the context's own lookup, so the annotation
            // alone does not guarantee a custom adapter.
            com.google.gson.jpush.al adapter = g.a(factory.a, gson, token, annotation);
            if (adapter != null) {
                return adapter;
            }
        }
        return gson.a(token);
    }

    /**
     * The primary name comes first and alternates follow in annotation order; getBoundFields
     * serializes only index 0.
     */
    private List<String> getFieldNames(Field field) {
        com.google.gson.jpush.annotations.c annotation = field.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List<String> names = new LinkedList<>();
        if (annotation == null) {
            names.add(naming.a(field));
        } else {
            names.add(annotation.a());
            for (String alternate : annotation.b()) {
                names.add(alternate);
            }
        }
        return names;
    }

    private Map<String, t> getBoundFields(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a_2<?> token, Class<?> raw) {
        Map<String, t> boundFields = new LinkedHashMap<>();
        if (raw.isInterface()) {
            return boundFields;
        }
        // Captured before the loop because token is replaced at each superclass, and the error
        // must name the requested type.
        Type declaredType = token.b();
        while (raw != Object.class) {
            for (Field field : raw.getDeclaredFields()) {
                boolean serialize = includeField(field, true);
                boolean deserialize = includeField(field, false);
                if (serialize || deserialize) {
                    field.setAccessible(true);
                    Type fieldType = com.google.gson.jpush.internal.b.a(token.b(), raw, field.getGenericType());
                    List<String> names = getFieldNames(field);
                    t previous = null;
                    for (int i = 0; i < names.size(); i++) {
                        String name = names.get(i);
                        // Alternate names are never serialized: with primary name a and alternate
                        // b, a is written and read while b is only read.
                        if (i != 0) {
                            serialize = false;
                        }
                        com.google.gson.jpush.a.a_2 fieldToken = com.google.gson.jpush.a.a_2.a(fieldType);
                        boolean primitive = com.google.gson.jpush.internal.af.a(fieldToken.a());
                        t replaced = boundFields.put(name, new r(this, name, serialize, deserialize, gson, field, fieldToken, primitive));
                        // Keeps the first entry displaced by this field's names; the check runs
                        // only after all its names are inserted.
                        if (previous == null) {
                            previous = replaced;
                        }
                    }
                    // Subclass fields are bound first, so a superclass field reusing a subclass
                    // name, or two names colliding within one class, ends here.
                    if (previous != null) {
                        throw new IllegalArgumentException(declaredType + z + previous.g);
                    }
                }
            }
            // Resolves the superclass's generic type against the current type before moving up one
            // level.
            token = com.google.gson.jpush.a.a_2.a(com.google.gson.jpush.internal.b.a(token.b(), raw, raw.getGenericSuperclass()));
            raw = token.a();
        }
        return boundFields;
    }

    private boolean includeField(Field field, boolean serialize) {
        // A field is dropped for a direction when either its declared class or the field itself is
        // excluded for it.
        if (exclusions.a(field.getType(), serialize) || exclusions.a(field, serialize)) {
            return false;
        }
        return true;
    }

    @Override
    public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a_2<T> token) {
        Class<? super T> raw = token.a();
        // Primitive classes such as int.class are not assignable to Object, so no adapter is made
        // for them.
        if (!Object.class.isAssignableFrom(raw)) {
            return null;
        }
        return new s<>(this.a.a(token), getBoundFields(gson, token, raw), (byte) 0);
    }
}
