/*
 * Receives the asynchronous session response posted by PaymentApi.ensureSession and stores its
 * session in the shared CheckoutSession. Later requests read their tokens from that session.
 */
package br.com.obnelia.ps.library.api;

import android.util.Log;

import br.com.obnelia.ps.library.ajax.callback.RequestCallback;
import br.com.obnelia.ps.library.ajax.callback.RequestInfo;
import br.com.obnelia.ps.library.api.vo.DFStartSessionResponseVO;

class SessionCallback extends RequestCallback {
  final PaymentApi api;

  SessionCallback(PaymentApi api) {
    this.api = api;
  }

  public void onSessionCreated(String url,
      DFStartSessionResponseVO json, RequestInfo status) {
    Log.d("AQUERY", json + "");
    // Once set, ensureSession stops posting, and awaitSession returns without blocking.
    api.store.setResponse(json.getDfSession());
  }

  @Override
  public void callback(String url, Object obj, RequestInfo status) {
    onSessionCreated(url, (DFStartSessionResponseVO) obj, status);
  }

}
