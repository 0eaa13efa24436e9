/*
 * Binds one EditText to brand detection. The constructor adds a BrandTextWatcher, which calls
 * startLookup; that runs a BrandLookupTask, and the task's result comes back through showBrand.
 * showBrand either puts a brand flag drawable on the right of the field or clears all of its
 * drawables. lookupTask holds the running task, so a new lookup can cancel the previous one.
 */
package br.com.obnelia.ps.library.checkout;

import android.os.AsyncTask;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import br.com.obnelia.ps.library.api.vo.CardBrandResponseVO;
import br.com.obnelia.ps.library.util2.UiUtils;

public class CardBrandField {

    final CardBrandDetector detector;
    private CardBrandResponseVO brand;
    private int viewId;
    EditText editText;
    private TextWatcher watcher;
    AsyncTask lookupTask;

    CardBrandField(CardBrandDetector detector, EditText field) {
        this.detector = detector;
        viewId = field.getId();
        this.editText = field;
        attachWatcher();
    }

    final void showBrand(CardBrandResponseVO brand) {
        this.brand = brand;
        Log.d("CARD_BRAND", "" + brand);

        // A response with no bin or no brand clears the icon, which is why attach passes an empty
        // response to start the field blank.
        if (brand == null || brand.getBin() == null || brand.getBin().getBrand() == null) {
            editText.setCompoundDrawables(null, null, null, null);
        } else {
            editText.setCompoundDrawables(null, null, UiUtils.loadDrawable(detector.context, UiUtils.cardFlag(brand.getBin().getBrand().getName())), null);
        }
    }

    private void attachWatcher() {
        if (watcher == null) {
            watcher = new BrandTextWatcher(this);
            getEditText().addTextChangedListener(watcher);
        }
    }

    final void startLookup() {
        // Cancelling the previous task makes AsyncTask call onCancelled instead of onPostExecute,
        // so a slower old lookup cannot overwrite the newer icon.
        if (lookupTask != null && !lookupTask.isCancelled()) {
            lookupTask.cancel(true);
        }
        lookupTask = new BrandLookupTask(this);
        lookupTask.execute(new Void[0]);
    }

    public EditText getEditText() {
        return editText;
    }
}
