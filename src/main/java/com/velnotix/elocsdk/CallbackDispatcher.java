/*
 * Forwards a result to ElocSDK's global callback, reporting any negative status as
 * RESULT_NETWORK_ERROR instead.
 */
package com.velnotix.elocsdk;

public final class CallbackDispatcher {
  public static void dispatch(int request, int status, Object payload) {
    if (status < 0) {
      status = Callback.RESULT_NETWORK_ERROR;
    }
    ElocSDK.dispatchCallback(request, status, payload);
  }
}
