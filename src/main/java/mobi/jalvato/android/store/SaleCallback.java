/*
 * Handles the server's reply to creating a sale during checkout. It always clears the fragment's
 * loading state first. On success it copies the sale and seller fields into the shared order and
 * then starts the card payment; otherwise it shows the server's errors for step 2.
 */
package mobi.jalvato.android.store;

import android.widget.Toast;

import mobi.jalvato.android.client.R;
import mobi.jalvato.android.net.JsonCallback;

import org.json.JSONObject;

class SaleCallback implements JsonCallback {

	final CheckoutFragment fragment;

	SaleCallback(final CheckoutFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onResponse(final int responseCode, final JSONObject jsonObject) {
		fragment.setLoading(false);
		try {
			// Compares the text of success with "true"; any other value takes the error branch,
			// which then needs data_response to hold errors.
			final boolean success = jsonObject.getString("success").equals("true");
			final JSONObject jsonData = jsonObject.getJSONObject("data_response");
			if (success) {
				// The sale's data completes the order before the card form opens.
				fragment.order.setSaleId(jsonData.getString("sale_id"));
				fragment.order.setAmount(jsonData.getString("amount"));
				fragment.order.setSellerToken(jsonData.getString("seller_token"));
				fragment.order.setSellerName(jsonData.getString("seller_name"));
				fragment.order.setSellerEmail(jsonData.getString("seller_email"));

				fragment.startPayment();
			} else {
				final JSONObject jsonErrors = jsonData.getJSONObject("errors");
				fragment.showServerErrors(2, jsonErrors);
			}
		} catch (Exception e) {
			// No reply, or one without the expected fields: the user is told, the step stays
			Toast.makeText(fragment.getActivity(), R.string.error_request_failed, Toast.LENGTH_LONG).show();
		}
	}
}
