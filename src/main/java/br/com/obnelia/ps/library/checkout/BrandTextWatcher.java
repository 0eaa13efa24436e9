/*
 * Starts a brand lookup on the owning field when the first six characters of the card number
 * change, and clears the icon while fewer than six are typed. The prefix saved after each change
 * keeps typing past the sixth digit from starting new lookups.
 */
package br.com.obnelia.ps.library.checkout;

import android.text.Editable;
import android.text.TextWatcher;

class BrandTextWatcher implements TextWatcher {
    final CardBrandField owner;
    private CharSequence lastText;

    BrandTextWatcher(CardBrandField owner) {
        this.owner = owner;
        lastText = "";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() >= 6) {
            if (!lastText.equals(s.subSequence(0, Math.min(s.length(), 6)))) {
                owner.startLookup();
            }
        } else {
            owner.editText.setCompoundDrawables(null, null, null, null);
        }
        lastText = s.subSequence(0, Math.min(s.length(), 6));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
