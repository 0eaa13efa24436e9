package br.com.obnelia.ps.library.input;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Takes digits only and asks for the numeric keyboard; PhoneTextWatcher adds the mask.
 */
class PhoneKeyListener extends NumberKeyListener {

    private static final char[] DIGITS = "0123456789".toCharArray();
    final PhoneEditText owner;

    PhoneKeyListener(PhoneEditText owner) {
        this.owner = owner;
    }

    @Override
    protected char[] getAcceptedChars() {
        return DIGITS;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }
}
