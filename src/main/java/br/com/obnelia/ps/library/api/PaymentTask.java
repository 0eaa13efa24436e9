/*
 * Runs card tokenisation and payment in the background, started by PaymentApi.pay. doInBackground
 * waits for the session and fetches the gateway's RSA public key. It then trades the encrypted
 * card number, brand and expiry for a durable token, and trades that token plus the CVV for a
 * transient token. Last, it posts the payment built by PaymentApi.buildPayment. Each step stores
 * its token in the shared CheckoutSession for the next one, and onPostExecute dismisses the shared
 * dialog and routes the result to the listener.
 */
package br.com.obnelia.ps.library.api;

import android.os.AsyncTask;
import android.util.Log;

import br.com.obnelia.ps.library.CheckoutResult;
import br.com.obnelia.ps.library.ajax.callback.RequestCallback;
import br.com.obnelia.ps.library.api.crypto.RsaEncryptor;
import br.com.obnelia.ps.library.api.vo.BaseDFResponseVO;
import br.com.obnelia.ps.library.api.vo.ModulusExponentVO;
import br.com.obnelia.ps.library.api.vo.PaymentResponseVO;

import org.json.JSONObject;

class PaymentTask extends AsyncTask<Void, Void, CheckoutResult> {
  final PaymentApi api;
  final String creditCard;
  final String month;
  final String year;
  final String cvv;

  PaymentTask(PaymentApi api, String creditCard,
      String month, String year, String cvv) {
    this.api = api;
    this.creditCard = creditCard;
    this.month = month;
    this.year = year;
    this.cvv = cvv;
  }

  @Override
  protected CheckoutResult doInBackground(Void... unused) {
    CheckoutResult response = null;
    // Any exception in any step, including a missing session, key or brand, becomes
    // CheckoutResult.FAILURE through the outer catch.
    try {
      api.awaitSession();

      // 1. obter a chave publica do pagseguro.
      String url = api.store.getMode().getDfUrl()
          + "/df-fe/mvc/creditcard/v1/getPublicKey?origin=pagseguro-checkout-d-newcard&tk="
          + api.store.getResponse().getDfToken() + "&owner="
          + api.store.getResponse().getAccessID();

      RequestCallback cb = new RequestCallback();

      cb.transformer(api.client).type(ModulusExponentVO.class).url(url);
      api.requester.sync(cb);

      ModulusExponentVO publicKey = (ModulusExponentVO) cb.getResult();

      Log.d("AQUERY", publicKey + "");

      RsaEncryptor cr = new RsaEncryptor();

      // Only the card number is encrypted, with the fetched modulus and exponent. The next URL
      // also needs the brand stored by fetchBin, and the CVV goes out only in the third request.
      String ccCrypt = cr.encrypt(creditCard, publicKey.getModulus(),
          publicKey.getExponent());

      // 2. criptogradar credit card com chave publica PagSeguro
      url = api.store.getMode().getDfUrl()
          + "/df-fe/mvc/creditcard/v1/token/getDurable/cc?tk="
          + api.store.getResponse().getDfToken()
          + "&owner="
          + api.store.getResponse().getAccessID()
          + "&brand="
          + api.store.getCardBrand().getBin().getBrand().getName() + "&expMonth="
          + month + "&expYear=" + year + "&dateMandatory="
          + true + "&encrypted-cc=" + ccCrypt
          + "&origin=pagseguro-checkout-d-newcard";

      cb = new RequestCallback();

      cb.transformer(api.client).type(BaseDFResponseVO.class).url(url);
      api.requester.sync(cb);

      BaseDFResponseVO durableResponse = (BaseDFResponseVO) cb.getResult();
      Log.d("AQUERY", durableResponse + "");
      // The durable token is kept in the session and read back to build the third request's URL.
      api.store.setDurableToken(durableResponse.getDurableToken());

      // 3. obter o token com o cvv
      url = api.store.getMode().getDfUrl()
          + "/df-fe/mvc/creditcard/v1/token/getToken/durable?tk="
          + api.store.getResponse().getDfToken() + "&owner="
          + api.store.getResponse().getAccessID() + "&cvv=" + cvv + "&durableToken="
          + api.store.getDurableToken() + "&origin=" + api.store.getResponse().getDfToken();

      cb = new RequestCallback();

      cb.transformer(api.client).type(BaseDFResponseVO.class).url(url);
      api.requester.sync(cb);

      BaseDFResponseVO tokenResponse = (BaseDFResponseVO) cb.getResult();
      // buildPayment reads this token as dfTokenTransient, so it must be set before the payload is
      // built below.
      api.store.setTransientToken(tokenResponse.getToken());
      Log.d("AQUERY", tokenResponse + "");

      url = api.store.getMode().getApiUrl() + "/payments";

      JSONObject payload = new JSONObject();
      try {
        // buildPayment swallows its own put errors, so this catch covers only the outer put.
        payload.put("payment", api.buildPayment());
      } catch (Exception e1) {
        return CheckoutResult.FAILURE;
      }

      RequestCallback callback = new RequestCallback();
      callback.transformer(api.client);
      // Unlike the three lookups, the payment post carries the account headers and media type from
      // applyHeaders.
      api.applyHeaders(callback);
      api.requester.post(url, payload,
          api.contentType(), PaymentResponseVO.class, callback);
      // The post is asynchronous; block waits for it so the result can be read on this background
      // thread.
      callback.block();
      PaymentResponseVO paymentResponse = (PaymentResponseVO) callback.getResult();
      Log.d("AQUERY", paymentResponse + "");

      // The result carries the brand name from fetchBin alongside the payment response and the
      // original request.
      response = new CheckoutResult(paymentResponse, api.store.getRequest(),
          api.store.getCardBrand().getBin().getBrand().getName());
    } catch (Exception e) {
      response = CheckoutResult.FAILURE;
    }
    return response;
  }

  /**
   * Runs on the main thread. result is never null, because every path of doInBackground yields
   * either a new CheckoutResult or FAILURE.
   */
  @Override
  protected void onPostExecute(CheckoutResult result) {
    if (api.progressDialog != null && api.progressDialog.isShowing())
      api.progressDialog.dismiss();

    if (result.isSuccess()) {
      api.onSuccess(result);
    } else {
      api.onFailure(result);
    }
  }
}
