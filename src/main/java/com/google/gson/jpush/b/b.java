/*
 * Rewrites the peek state cached on a reader so its pending token is reported under a different
 * state, handing the work to o() instead when the reader is an h. When no state is cached yet,
 * access$3400 computes it first. Only the states 13, 12 and 14 can be rewritten, and any other
 * state raises an IllegalStateException whose message is built from the reader's own descriptions.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class b extends u {
    private static final String[] z;

    // XOR-decodes the message parts used in the exception below
    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 84;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 11;
                        break;
                    default:
                        key = 63;
                        break;
                }
                chars[i] = (char) (key ^ chars[i]);
            }
            decoded[n] = new String(chars).intern();
        }
        z = decoded;
    }

    @Override
    public final void a(a_2 reader) {
        if (reader instanceof h) {
            ((h) reader).o();
            return;
        }
        // Zero means nothing has been peeked yet, so the state is computed before the mapping
        // below runs.
        int peeked = reader.i;
        if (peeked == 0) {
            peeked = a_2.access$3400(reader);
        }
        // Each accepted state maps to one fixed replacement: 13 becomes 9, 12 becomes 8 and 14
        // becomes 10.
        if (peeked == 13) {
            reader.i = 9;
        } else if (peeked == 12) {
            reader.i = 8;
        } else if (peeked == 14) {
            reader.i = 10;
        } else {
            throw new IllegalStateException(new StringBuilder().append(z[1]).append(reader.f()).append(z[0]).append(a_2.access$3500(reader)).append(z[2]).append(reader.u()).append(z[3]).append(reader.q()).toString());
        }
    }
}
