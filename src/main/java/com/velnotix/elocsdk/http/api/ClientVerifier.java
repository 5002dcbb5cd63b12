/*
 * Posts the app id and secret to /client/verify. Code 1111 clears stored credentials and calls
 * CallbackDispatcher.dispatch with 5, the code and the result. Any other outcome, failures
 * included, dispatches 5 with code 0.
 */
package com.velnotix.elocsdk.http.api;

import com.velnotix.elocsdk.CallbackDispatcher;
import com.velnotix.elocsdk.ElocSDK;
import com.velnotix.elocsdk.http.FormBuilder;
import com.velnotix.elocsdk.http.HttpRequest;
import com.velnotix.elocsdk.http.ResponseListener;

public final class ClientVerifier extends HttpRequest implements ResponseListener {

	public ClientVerifier() {
		super("POST", "/client/verify",
				new FormBuilder("client_id", ElocSDK.getAppId())
						.add("client_secret", ElocSDK.getAppSecret()));
	}

	@Override
	public final void onResponse(int priority, int resultCode, Object result) {
		if (resultCode == 200) {
			CallbackDispatcher.dispatch(5, 0, null);
		} else if (resultCode == 1111) {
			ElocSDK.clearCredentials();
			CallbackDispatcher.dispatch(5, resultCode, result);
		} else {
			CallbackDispatcher.dispatch(5, 0, null);
		}
	}

}
