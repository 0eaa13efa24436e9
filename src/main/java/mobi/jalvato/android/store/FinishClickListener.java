/*
 * Forwards a click on the step 4 finish or cancel button to backToProduct, which rebuilds the
 * product list.
 */
package mobi.jalvato.android.store;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final CheckoutFragment fragment;

	FinishClickListener(final CheckoutFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.backToProduct();
	}
}
