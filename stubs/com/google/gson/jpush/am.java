// Stand-in for the shaded Gson's adapter factory type (the real copy can't be had).
package com.google.gson.jpush;

import com.google.gson.jpush.a.a_2;

public interface am {
    <T> al<T> a(k gson, a_2<T> token);
}
