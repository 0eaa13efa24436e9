/*
 * Drives a card payment against a remote gateway, using the caller's Context, a shared
 * CheckoutSession and an optional CheckoutListener. ensureSession posts a session request whose
 * SessionCallback stores the session. fetchBin and PaymentTask call awaitSession to wait for that
 * session before they read its tokens. fetchBin stores the card brand that PaymentTask later
 * reads, so it must run before pay or the task fails. Every gateway post takes its headers from
 * applyHeaders, and PaymentTask reports back through onSuccess or onFailure.
 */
package br.com.obnelia.ps.library.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import br.com.obnelia.ps.library.AccountType;
import br.com.obnelia.ps.library.CheckoutListener;
import br.com.obnelia.ps.library.CheckoutResult;
import br.com.obnelia.ps.library.MockMode;
import br.com.obnelia.ps.library.ajax.Requester;
import br.com.obnelia.ps.library.ajax.callback.RequestCallback;
import br.com.obnelia.ps.library.ajax.callback.ResponseParser;
import br.com.obnelia.ps.library.ajax.util.RequestSettings;
import br.com.obnelia.ps.library.api.vo.BaseResponseVO;
import br.com.obnelia.ps.library.api.vo.CardBrandResponseVO;
import br.com.obnelia.ps.library.api.vo.DFStartSessionResponseVO;
import br.com.obnelia.ps.library.api.vo.ItemVO;
import br.com.obnelia.ps.library.parser.GsonResponseParser;
import br.com.obnelia.ps.library.checkout.CheckoutSession;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentApi {
  
  private Context context;
  CheckoutSession store;
  private CheckoutListener listener;
  Requester requester;

  /**
   * One Gson-based parser shared by every request made here and in PaymentTask.
   */
  ResponseParser client = new GsonResponseParser();

  public PaymentApi(Context context, CheckoutSession store,
      CheckoutListener listener) {
    this.context = context;
    this.store = store;
    this.listener = listener;
    this.requester = new Requester(this.context);
    // The one dialog reused by startSession and pay; the user cannot cancel it, so it stays up
    // until code dismisses it.
    progressDialog = new ProgressDialog(context);
    progressDialog.setProgress(0);
    progressDialog.setCancelable(false);
    progressDialog.setMessage("");
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    RequestSettings.configure(true);
  }

  /**
   * Identifies the caller in the X-MBGW-ID header. An APP account joins app id, app key and access
   * token with '#', and any other account joins seller id and access token, e.g. SELLER s1#tok.
   * The same vendor media type is sent as both Content-Type and Accept.
   */
  void applyHeaders(RequestCallback callback) {
    callback.header("Content-Type", contentType());
    callback.header("Accept", contentType());
    if (store.getRequest().getAccountType() == AccountType.APP) {
      callback.header("X-MBGW-ID", "APP " + store.getRequest().getAppId() + "#"
          + store.getRequest().getAppKey() + "#" + store.getRequest().getAccessToken());
    } else {
      callback.header("X-MBGW-ID", "SELLER " + store.getRequest().getSellerId() + "#"
          + store.getRequest().getAccessToken());
    }
    // The factory is set through a static method on RequestCallback, not on the callback passed
    // in.
    applySslFactory(callback);
  }

  ProgressDialog progressDialog;

  void onFailure(CheckoutResult result) {
    if (listener != null) {
      listener.onFailure(result, context);
    }
  }

  private void applySslFactory(RequestCallback callback) {
    // Outside PRODUCTION the factory is replaced. A failure is only logged, so requests go on with
    // whatever factory was already set.
    if (store.getMode() != MockMode.PRODUCTION) {
      try {
        RequestCallback.setSslSocketFactory(createSslFactory());
      } catch (Exception e) {
        Log.e("AQUERY", e.getMessage(), e);
      }
    }
  }

  void onSuccess(CheckoutResult result) {
    if (listener != null) {
      listener.onSuccess(result, context);
    }
  }

  /**
   * Fills email, cart items, one credit-card method and the reference code. If a put throws,
   * filling stops and the object is returned as far as it got.
   */
  final JSONObject buildPayment() {
    JSONObject payment = new JSONObject();
    try {
      payment.put("email", store.getRequest().getEmail());
      payment.put("cartItems", buildCartItems());
      payment.put("methods", buildPaymentMethods());
      payment.put("referenceCode", store.getRequest().getReferenceCode());
    } catch (Exception e) {
    }
    return payment;
  }

  private JSONArray buildCartItems() {
    JSONArray items = new JSONArray();
    for (ItemVO i : store.getRequest().getItems()) {
      JSONObject item = new JSONObject();
      try {
        item.put("description", i.getDescription());
        item.put("quantity", "1");
        item.put("amount", "1.0");
      } catch (Exception e) {
      }
      items.put(item);
    }
    return items;
  }

  private JSONArray buildPaymentMethods() {
    JSONArray methods = new JSONArray();
    JSONObject method = new JSONObject();
    try {
      method.put("type", "CREDIT_CARD");
      // PaymentTask's third request stores this token, so the payment must be built after that
      // step.
      method.put("dfTokenTransient", store.getTransientToken());
      method.put("walletId", "0");
    } catch (Exception e) {
    }
    methods.put(method);
    return methods;
  }

  final String contentType() {
    return "application/vnd.mbgw.pagseguro.v1+json";
  }

  /**
   * Sends an asynchronous request to the API root with the shared dialog attached. LoggingCallback
   * only logs the response; nothing is stored in the session.
   */
  public RequestCallback startSession() {
    String url = store.getMode().getApiUrl();

    LoggingCallback callBack = new LoggingCallback(this);
    
    applyHeaders(callBack);
    
    progressDialog.setMessage("Iniciando sessão segura com PagSeguro...");
    this.requester.transformer(client).progress(progressDialog).ajax(url,
        BaseResponseVO.class, callBack);
    return callBack;
  }

  /**
   * Blocks in awaitSession, so it belongs off the main thread. A synchronous lookup sends the
   * first six digits, e.g. 411111 from 4111111111111111, and stores the brand. If no session
   * arrived, it returns the brand stored earlier, possibly null. A number shorter than six
   * characters throws StringIndexOutOfBoundsException.
   */
  public CardBrandResponseVO fetchBin(String creditCard) {

    ensureSession();
    awaitSession();

    if (store.getResponse() != null) {

      String url = store.getMode().getDfUrl()
          + "/df-fe/mvc/creditcard/v1/getBin?origin=pagseguro-undefined-c-carddata&tk="
          + store.getResponse().getDfToken() + "&owner="
          + store.getResponse().getAccessID() + "&creditCard=" + creditCard.substring(0, 6);

      RequestCallback cback = new RequestCallback();
      cback.transformer(client).type(CardBrandResponseVO.class).url(url);
      requester.sync(cback);

      store.setCardBrand((CardBrandResponseVO) cback.getResult());

      Log.d("AQUERY", store.getCardBrand() + "");
    }

    return store.getCardBrand();
  }

  /**
   * Shows the shared dialog unless it is already visible, then hands the card fields to a
   * PaymentTask, which dismisses the dialog and notifies the listener.
   */
  public void pay(String creditCard, String holderName, String month,
      String year, String cvv) {

    ensureSession();

    if (progressDialog != null && !progressDialog.isShowing()) {
      progressDialog.setMessage("Efetuando pagamento...");
      progressDialog.show();
    }

    new PaymentTask(this, creditCard, month, year, cvv).execute();
  }

  /**
   * Posts only while the session has no response. Each such call creates a new SessionCallback and
   * overwrites sessionCallback, which is the one awaitSession blocks on.
   */
  public void ensureSession() {
    // se não tiver inicializado a sessão...
    if (store.getResponse() == null) {

      String url = store.getMode().getApiUrl() + "/df-sessions";
      RequestCallback cb = new SessionCallback(this);
      sessionCallback = cb;
      applyHeaders(cb);

      requester.transformer(client).post(url, new JSONObject(), contentType(),
          DFStartSessionResponseVO.class, cb);
    }
  }

  RequestCallback sessionCallback;

  /**
   * Off the main thread: waits for the session that ensureSession posted and stores it, since its
   * callback reaches the main thread only later.
   */
  void awaitSession() {
    // Stores the result here as well, because SessionCallback's own store happens later on the
    // main thread. A null parse leaves the response unset.
    if (store.getResponse() == null && sessionCallback != null) {
      sessionCallback.block();
      DFStartSessionResponseVO session = (DFStartSessionResponseVO) sessionCallback.getResult();
      if (session != null) {
        store.setResponse(session.getDfSession());
      }
    }
  }

  public SSLSocketFactory createSslFactory() throws IOException,
      KeyManagementException, KeyStoreException,
      NoSuchAlgorithmException, UnrecoverableKeyException,
      CertificateException {
    return SSLSocketFactory.getSocketFactory();
  }
}
