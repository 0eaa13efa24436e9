/*
 * Forwards a click on the step 1 submit button to submitStepOne, which validates the form and
 * posts the customer.
 */
package mobi.jalvato.android.store;

import android.view.View;

class StepOneClickListener implements View.OnClickListener {

	final CheckoutFragment fragment;

	StepOneClickListener(final CheckoutFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.submitStepOne();
	}
}
