/*
 * Restricts a phone field to digits and keeps a reference to the field it serves.
 */
package br.com.obnelia.ps.library.input;

import android.text.method.DigitsKeyListener;

/**
 * Takes digits only and asks for the numeric keyboard; PhoneTextWatcher adds the mask.
 */
class PhoneKeyListener extends DigitsKeyListener {

    final PhoneEditText owner;

    PhoneKeyListener(PhoneEditText owner) {
        this.owner = owner;
    }
}
