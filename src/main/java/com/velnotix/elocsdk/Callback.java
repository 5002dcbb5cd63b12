/*
 * Declares request and result codes the SDK passes, with a payload, to the host's handle method.
 */
package com.velnotix.elocsdk;

import android.support.annotation.Keep;

@Keep
public interface Callback {
  int REQUEST_UNLOCK = 2;
  int REQUEST_CLIENT_VERIFY = 5;

  int RESULT_OK = 0;
  @Deprecated int RESULT_ERROR = 1;
  int RESULT_NETWORK_ERROR = 4;
  int RESULT_INVALID_CLIENT = 1111;
  void handle(int request, int result, Object payload);
}
