/*
 * Receives a request's tag, result code and parsed result.
 */
package com.velnotix.elocsdk.http;

public interface ResponseListener {
	void onResponse(int tag, int code, Object result);
}
