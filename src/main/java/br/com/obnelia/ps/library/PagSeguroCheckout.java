/*
 * Starts a checkout: it stores the listener globally, wraps the request in a session and opens the
 * card form fragment with both as its arguments.
 */
package br.com.obnelia.ps.library;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.obnelia.ps.library.checkout.CheckoutSession;
import br.com.obnelia.ps.library.picker.CardFormFragment;

/**
 * Entry point of the library: starts a checkout for the request.
 */
public class PagSeguroCheckout {

    /**
     * Shows the card form in containerId, on the back stack so that CheckoutCallback can pop it,
     * and reports the outcome to listener.
     */
    public static void start(PagSeguroRequest request, FragmentActivity activity, int containerId, CheckoutListener listener) {
        // Set before the fragment exists, so the form's outcome reaches this listener; a later
        // start overwrites it.
        PagSeguroCallbacks.callbacks = listener;
        CheckoutSession session = new CheckoutSession();
        session.setRequest(request);
        // the keys CardFormFragment.initFromArguments reads
        Bundle args = new Bundle();
        args.putInt("pagSeguroContainer", containerId);
        args.putParcelable("request", request);
        args.putSerializable("business", session);
        CardFormFragment fragment = new CardFormFragment();
        fragment.setArguments(args);
        // commit only schedules the transaction; calling it after the activity has saved its state
        // throws IllegalStateException.
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }
}
