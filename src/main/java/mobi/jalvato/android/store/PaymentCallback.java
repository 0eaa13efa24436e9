/*
 * Connects the card library's listener to the store. Both outcomes record paid on the fragment's
 * shared order and ask the product page to show checkout step 4 for the same product position. The
 * context must be a UMainActivity, or the cast in showResult throws.
 */
package mobi.jalvato.android.store;

import android.content.Context;

import br.com.obnelia.ps.library.CheckoutListener;
import br.com.obnelia.ps.library.CheckoutResult;

import mobi.jalvato.android.app.UMainActivity;

/**
 * Receives the card payment's outcome, marks the order and shows the result (step 4). The
 * context is the activity that opened the card form.
 */
class PaymentCallback implements CheckoutListener {

	final CheckoutFragment fragment;

	PaymentCallback(final CheckoutFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(final CheckoutResult result, final Context context) {
		showResult(true, context);
	}

	@Override
	public void onFailure(final CheckoutResult result, final Context context) {
		showResult(false, context);
	}

	private void showResult(final boolean paid, final Context context) {
		fragment.order.setPaid(paid);
		fragment.productPage.showCheckout((UMainActivity) context, fragment.position, 0, fragment.order, 4);
	}
}
