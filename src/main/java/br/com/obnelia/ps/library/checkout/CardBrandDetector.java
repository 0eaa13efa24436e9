/*
 * Shares a context and payment API among card-brand fields, wrapping each attached EditText in a
 * CardBrandField that watches its text and shows the brand icon. The constructor calls
 * ensureSession before any field is attached.
 */
package br.com.obnelia.ps.library.checkout;

import android.content.Context;
import android.widget.EditText;

import br.com.obnelia.ps.library.api.PaymentApi;
import br.com.obnelia.ps.library.api.vo.CardBrandResponseVO;

import java.util.HashMap;
import java.util.Map;

public class CardBrandDetector {

    private Map<Integer, CardBrandField> brandWatchers = new HashMap<Integer, CardBrandField>();
    Context context;
    PaymentApi api;

    public CardBrandDetector(Context context, PaymentApi api) {
        this.api = api;
        this.context = context;
        api.ensureSession();
    }

    public void attach(EditText field) {
        CardBrandField brand = new CardBrandField(this, field);
        brand.showBrand(new CardBrandResponseVO());

        // Only the first field for a given view id is kept in the map.
        if (brandWatchers.get(field.getId()) == null) {
            brandWatchers.put(field.getId(), brand);
        }
    }
}
