/*
 * Receives checkout outcomes from the PaymentApi, pops the current fragment off the back stack,
 * and forwards the outcome to the static PagSeguroCallbacks.callbacks when one is set. The
 * request's mock mode can flip the outcome: MOCK_ERROR reports a success as a failure, and
 * MOCK_SUCCESS reports a failure as a success. Any other mode passes the outcome through
 * unchanged.
 */
package br.com.obnelia.ps.library.checkout;

import android.content.Context;

import br.com.obnelia.ps.library.CheckoutListener;
import br.com.obnelia.ps.library.CheckoutResult;
import br.com.obnelia.ps.library.MockMode;
import br.com.obnelia.ps.library.PagSeguroCallbacks;

class CheckoutCallback implements CheckoutListener {
    final CheckoutController controller;

    CheckoutCallback(CheckoutController controller) {
        this.controller = controller;
    }

    @Override
    public void onSuccess(CheckoutResult result, Context context) {
        // The back stack is popped even when no callbacks are registered.
        controller.popBackStack();
        if (PagSeguroCallbacks.callbacks != null) {
            if (MockMode.MOCK_ERROR == controller.getRequest().getMockMode()) {
                PagSeguroCallbacks.callbacks.onFailure(result, context);
            } else {
                PagSeguroCallbacks.callbacks.onSuccess(result, context);
            }
        }
    }

    @Override
    public void onFailure(CheckoutResult result, Context context) {
        controller.popBackStack();
        if (PagSeguroCallbacks.callbacks != null) {
            if (MockMode.MOCK_SUCCESS == controller.getRequest().getMockMode()) {
                PagSeguroCallbacks.callbacks.onSuccess(result, context);
            } else {
                PagSeguroCallbacks.callbacks.onFailure(result, context);
            }
        }
    }
}
