package br.com.obnelia.ps.library.picker;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Keyboard action handler shared by every step field.
 */
class ImeSubmitListener implements TextView.OnEditorActionListener {
    final CardFormFragment fragment;

    ImeSubmitListener(CardFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
        // The Next and Go actions set in showFieldFor. Invalid input returns false, so the action
        // is not consumed.
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
            if (fragment.isValidInput(text.getText(), fragment.checkout.getCurrentStep())) {
                fragment.submitForm();
                return true;
            }
        }
        return false;
    }
}
