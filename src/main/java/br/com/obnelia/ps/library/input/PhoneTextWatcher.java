/*
 * Reformats the owner's text after each edit into (dd) dddd-dddd, switching to (dd) ddddd-dddd
 * once 11 digits are present, and places the caret after the last digit typed.
 */
package br.com.obnelia.ps.library.input;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneTextWatcher implements TextWatcher {

    final PhoneEditText owner;

    PhoneTextWatcher(PhoneEditText owner) {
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
        owner.text = s.toString();

        // The setText below re-enters this method; the flag lets that call return without
        // reformatting again.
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
        textoOriginal = owner.padRight(textoOriginal, 11);

        String ddd = textoOriginal.substring(0, 2);
        String prefixo;
        String fimNumeroTelefone;
        // Only a full 11-digit value gets the five-digit middle group. Up to 10 digits use the
        // four-digit layout, so 1187654321 becomes (11) 8765-4321.
        if (initialDigits == 11) {
            // nono digito
            prefixo = textoOriginal.substring(2, 7);
            fimNumeroTelefone = textoOriginal.substring(7, 11);
        } else {
            prefixo = textoOriginal.substring(2, 6);
            fimNumeroTelefone = textoOriginal.substring(6, 10);
        }
        textoOriginal = "(" + ddd + ") " + prefixo + "-" + fimNumeroTelefone;

        owner.updating = true;

        owner.setText(textoOriginal);
        if (initialDigits == 11) {
            owner.setSelection(owner.cursorPositions[initialDigits]);
        } else {
            // initialDigits is at most 10 here, so the clamp just keeps the index inside
            // shortCursorPositions.
            int position = (initialDigits > 10) ? 10 : initialDigits;
            owner.setSelection(owner.shortCursorPositions[position]);
        }
    }
}
