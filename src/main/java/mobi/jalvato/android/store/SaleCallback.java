package mobi.jalvato.android.store;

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
			// Malformed responses are ignored
		}
	}
}
