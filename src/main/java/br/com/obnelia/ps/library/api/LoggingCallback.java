/*
 * A request callback that only writes the URL, the parsed response and the request status details
 * to the debug log under the AQUERY tag. PaymentApi.startSession uses it for its session request.
 */
package br.com.obnelia.ps.library.api;

import android.util.Log;

import br.com.obnelia.ps.library.ajax.callback.RequestCallback;
import br.com.obnelia.ps.library.ajax.callback.RequestInfo;
import br.com.obnelia.ps.library.api.vo.BaseResponseVO;

class LoggingCallback extends RequestCallback {
  final PaymentApi api;

  LoggingCallback(PaymentApi api) {
    this.api = api;
  }

  public void logResponse(String url,
      BaseResponseVO json, RequestInfo status) {
    Log.d("AQUERY", "url:" + url);
    Log.d("AQUERY", "response:" + json);
    Log.d("AQUERY", "status code:" + status.getCode());
    Log.d("AQUERY", "status error:" + status.getError());
    Log.d("AQUERY", "status message:" + status.getMessage());
    Log.d("AQUERY", "status headers:" + status.getHeaders());
  }

  @Override
  public void callback(String url, Object obj, RequestInfo status) {
    // The cast relies on the parser producing the BaseResponseVO type that startSession requests.
    logResponse(url, (BaseResponseVO) obj, status);
  }

}
