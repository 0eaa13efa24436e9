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
  final String csv;

  PaymentTask(PaymentApi api, String creditCard,
      String month, String year, String csv) {
    this.api = api;
    this.creditCard = creditCard;
    this.month = month;
    this.year = year;
    this.csv = csv;
  }

  @Override
  protected CheckoutResult doInBackground(Void... unused) {
    CheckoutResult response = null;
    try {
      api.awaitSession();

      // 1. obter a chave publica do pagseguro.
      String url = api.store.getMode().getDfUrl()
          + "/df-fe/mvc/creditcard/v1/getPublicKey?origin=pagseguro-checkout-d-newcard&tk="
          + api.store.getResponse().getDfToken() + "&owner="
          + api.store.getResponse().getAccessID();

      RequestCallback cb = new RequestCallback();

      ModulusExponentVO response_1;

      cb.transformer(api.client).type(ModulusExponentVO.class).url(url);
      api.requester.sync(cb);

      response_1 = (ModulusExponentVO) cb.getResult();

      Log.d("AQUERY", response_1 + "");

      RsaEncryptor cr = new RsaEncryptor();

      String ccCrypt = cr.encrypt(creditCard, response_1.getModulus(),
          response_1.getExponent());

      // 2. criptogradar credit card com chave publica PagSeguro
      url = api.store.getMode().getDfUrl()
          + "/df-fe/mvc/creditcard/v1/token/getDurable/cc?tk="
          + api.store.getResponse().getDfToken()
          + "&owner="
          + api.store.getResponse().getAccessID()
          + "&brand="
          + api.store.getPaymentData().getBin().getBrand().getName() + "&expMonth="
          + month + "&expYear=" + year + "&dateMandatory="
          + true + "&encrypted-cc=" + ccCrypt
          + "&origin=pagseguro-checkout-d-newcard";

      cb = new RequestCallback();
      BaseDFResponseVO response_2;

      cb.transformer(api.client).type(BaseDFResponseVO.class).url(url);
      api.requester.sync(cb);

      response_2 = (BaseDFResponseVO) cb.getResult();
      Log.d("AQUERY", response_2 + "");
      api.store.setSessionId(response_2.getDurableToken());

      // 3. obter o token com o csv
      url = api.store.getMode().getDfUrl()
          + "/df-fe/mvc/creditcard/v1/token/getToken/durable?tk="
          + api.store.getResponse().getDfToken() + "&owner="
          + api.store.getResponse().getAccessID() + "&cvv=" + csv + "&durableToken="
          + api.store.getSessionId() + "&origin=" + api.store.getResponse().getDfToken();

      cb = new RequestCallback();
      BaseDFResponseVO response_3;

      cb.transformer(api.client).type(BaseDFResponseVO.class).url(url);
      api.requester.sync(cb);

      response_3 = (BaseDFResponseVO) cb.getResult();
      api.store.setTransactionId(response_3.getToken());
      Log.d("AQUERY", response_3 + "");

      url = api.store.getMode().getApiUrl() + "/payments";

      JSONObject payload = new JSONObject();
      try {
        payload.put("payment", api.buildPayment());
      } catch (Exception e1) {
        return CheckoutResult.FAILURE;
      }

      PaymentResponseVO response_4;

      RequestCallback callback = new RequestCallback();
      callback.transformer(api.client);
      api.applyHeaders(callback);
      api.requester.post(url, payload,
          api.contentType(), PaymentResponseVO.class, callback);
      callback.block();
      response_4 = (PaymentResponseVO) callback.getResult();
      Log.d("AQUERY", response_4 + "");

      response = new CheckoutResult(response_4, api.store.getRequest(),
          api.store.getPaymentData().getBin().getBrand().getName());
    } catch (Exception e) {
      response = CheckoutResult.FAILURE;
    }
    return response;
  }

  @Override
  protected void onPostExecute(CheckoutResult pm) {
    if (api.progressDialog != null && api.progressDialog.isShowing())
      api.progressDialog.dismiss();

    if (pm.isSuccess()) {
      api.onSuccess(pm);
    } else {
      api.onFailure(pm);
    }
  }
}
