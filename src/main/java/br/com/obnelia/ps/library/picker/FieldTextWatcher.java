/*
 * Forwards every finished edit of a form field to the fragment, which recomputes the pay button;
 * the other two callbacks do nothing.
 */
package br.com.obnelia.ps.library.picker;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the pay button after each edit of a step field. It acts after the change, so the
 * CPF and phone fields' own watchers, added before it, have already stored the new text.
 */
class FieldTextWatcher implements TextWatcher {
    final CardFormFragment owner;

    FieldTextWatcher(CardFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires for text set from code as well as for typing, so any rewrite of the field also
        // re-checks the button.
        owner.updateButtonState();
    }
}
