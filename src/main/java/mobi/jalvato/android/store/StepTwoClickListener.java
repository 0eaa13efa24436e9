/*
 * Forwards a click on the step 2 submit button to submitStepTwo, which validates the address and
 * posts the sale.
 */
package mobi.jalvato.android.store;

import android.view.View;

class StepTwoClickListener implements View.OnClickListener {

	final CheckoutFragment fragment;

	StepTwoClickListener(final CheckoutFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.submitStepTwo();
	}
}
