/*
 * Builds the PaymentApi for a checkout session, with a CheckoutCallback that points back to this
 * controller. start opens the API session and submitCard sends the card data to pay. Outcomes
 * return through the callback, which calls popBackStack; popBackStack casts the stored context to
 * FragmentActivity, so the controller must be built with one.
 */
package br.com.obnelia.ps.library.checkout;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import br.com.obnelia.ps.library.PagSeguroRequest;
import br.com.obnelia.ps.library.api.PaymentApi;

import java.io.Serializable;

public class CheckoutController implements Serializable {
    PagSeguroRequest request;
    private Context context;
    private int containerId;
    private PaymentApi api;

    public CheckoutController(final CheckoutSession session, final Context context, int containerId) {
        request = session.getRequest();
        this.context = context;
        this.containerId = containerId;
        api = new PaymentApi(context, session, new CheckoutCallback(this));
    }

    final void popBackStack() {
        ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
    }

    public void start() {
        api.startSession();
    }

    public void submitCard(String cardNumber, String holderName, String month, String year, String cvv) {
        api.pay(cardNumber, holderName, month, year, cvv);
    }

    public PagSeguroRequest getRequest() {
        return request;
    }

    public PaymentApi getApi() {
        return api;
    }
}
