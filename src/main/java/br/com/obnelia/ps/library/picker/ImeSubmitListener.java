package br.com.obnelia.ps.library.picker;

import android.view.KeyEvent;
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
        // 5 and 2 are the Next and Go actions set in showFieldFor. Invalid input returns false, so
        // the action is not consumed.
        if (actionId == 5 || actionId == 2) {
            if (fragment.isValidInput(text.getText(), fragment.checkout.getCurrentStep())) {
                fragment.submitForm();
                return true;
            }
        }
        return false;
    }
}
