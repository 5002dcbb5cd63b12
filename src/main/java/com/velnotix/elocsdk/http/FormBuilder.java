/*
 * Builds a URL-encoded key=value string joined by '&', encoding each key and value with
 * Uri.encode; toString is null until a pair is added.
 */
package com.velnotix.elocsdk.http;

import android.net.Uri;

public final class FormBuilder {
	private StringBuilder builder = null;
	private boolean skipNext = false;

	public FormBuilder() {
	}

	public FormBuilder(String key, String value) {
		add(key, value);
	}

	public final FormBuilder add(String key, String value) {
		if (skipNext) {
			skipNext = false;
		} else {
			if (builder == null) {
				builder = new StringBuilder();
			} else {
				builder.append('&');
			}
			builder.append(Uri.encode(key))
					.append('=')
					.append(Uri.encode(value == null ? "null" : value));
		}
		return this;
	}

	@Override
	public final String toString() {
		return builder != null ? builder.toString() : null;
	}
}
