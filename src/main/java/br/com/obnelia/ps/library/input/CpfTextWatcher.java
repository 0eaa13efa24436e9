/*
 * Reformats the owner's text after each edit: it keeps at most 11 digits, pads them, inserts the
 * dots and dash, then puts the caret after the last digit typed.
 */
package br.com.obnelia.ps.library.input;

import android.text.Editable;
import android.text.TextWatcher;

class CpfTextWatcher implements TextWatcher {

    final CpfEditText owner;

    CpfTextWatcher(CpfEditText owner) {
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
        // Stored before the guard, so text also tracks the watcher's own rewrite.
        owner.text = s.toString();

        // The setText below calls this method again; the flag makes that echo return at once
        // instead of reformatting in a loop.
        if (owner.updating) {
            owner.updating = false;
            return;
        }

        String textoOriginal = owner.text;

        textoOriginal = textoOriginal.replaceAll("[^0-9]*", "");

        if (textoOriginal.length() > 11) {
            textoOriginal = textoOriginal.substring(0, 11);
        }

        int initialDigits = textoOriginal.length();

        // Padding keeps every substring below in range when fewer than 11 digits are present, and
        // blanks fill the missing places.
        textoOriginal = owner.padRight(textoOriginal, 15);

        textoOriginal = textoOriginal.substring(0, 3)
                + '.'
                + textoOriginal.substring(3, 6)
                + '.'
                + textoOriginal.substring(6, 9)
                + '-'
                + textoOriginal.substring(9, 11);

        owner.updating = true;

        owner.setText(textoOriginal);
        owner.setSelection(owner.cursorPositions[initialDigits]);

    }
}
