/*
 * Handles the reply to the step 1 customer post. It always clears the fragment's loading state
 * first. On success it stores the customer id and the product id in the shared Order and opens
 * step 2 for the same position with that Order. Otherwise it shows the server's field errors on
 * the step 1 form, and a missing or malformed reply ends in a toast.
 */
package mobi.jalvato.android.store;

import android.widget.Toast;

import mobi.jalvato.android.client.R;
import mobi.jalvato.android.net.JsonCallback;

import org.json.JSONObject;

class CustomerCallback implements JsonCallback {

	final CheckoutFragment fragment;

	CustomerCallback(final CheckoutFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onResponse(final int responseCode, final JSONObject jsonObject) {
		// Loading is cleared before parsing, so it is switched off even when the reply cannot be
		// read.
		fragment.setLoading(false);
		try {
			final boolean success = jsonObject.getString("success").equals("true");
			final JSONObject jsonData = jsonObject.getJSONObject("data_response");
			if (success) {
				fragment.order.setCustomerId(jsonData.getString("customer_id"));
				fragment.order.setProductId(fragment.product.getProductId());

				fragment.productPage.showCheckout(fragment.getMainActivity(),
						fragment.position, 0, fragment.order, 2);
			} else {
				final JSONObject jsonErrors = jsonData.getJSONObject("errors");
				fragment.showServerErrors(1, jsonErrors);
			}
		} catch (Exception e) {
			// No reply, or one without the expected fields: the user is told, the step stays
			Toast.makeText(fragment.getActivity(), R.string.error_request_failed, Toast.LENGTH_LONG).show();
		}

	}
}
