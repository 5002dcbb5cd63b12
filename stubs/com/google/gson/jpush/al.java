// Stand-in for the shaded Gson's type adapter (the real copy can't be had): Gson's own TypeAdapter.
package com.google.gson.jpush;

import com.google.gson.TypeAdapter;

public abstract class al<T> extends TypeAdapter<T> {
}
