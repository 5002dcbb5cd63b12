// Stand-in for the shaded Gson's internal reader access (the real copy can't be had).
package com.google.gson.jpush.internal;

import com.google.gson.jpush.b.a_2;

public abstract class u {
    /** The instance that the stream reader registers when it is loaded. */
    public static u a;

    /** Makes the name that the reader is on its next value. */
    public abstract void a(a_2 reader);
}
