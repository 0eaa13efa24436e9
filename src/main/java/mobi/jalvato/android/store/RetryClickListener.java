/*
 * Forwards a click on the step 4 retry button to startPayment, reusing the same Order.
 */
package mobi.jalvato.android.store;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	final CheckoutFragment fragment;

	RetryClickListener(final CheckoutFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.startPayment();
	}
}
