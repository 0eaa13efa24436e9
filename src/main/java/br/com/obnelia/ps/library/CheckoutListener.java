/*
 * Callback pair through which the checkout reports its result, together with a Context.
 */
package br.com.obnelia.ps.library;

import android.content.Context;

/**
 * Receives the outcome of a checkout.
 */
public interface CheckoutListener {

    void onSuccess(CheckoutResult result, Context context);

    void onFailure(CheckoutResult result, Context context);
}
