package br.com.obnelia.ps.library.input;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Takes digits only and asks for the numeric keyboard; CpfTextWatcher adds the mask.
 */
class CpfKeyListener extends NumberKeyListener {

    private static final char[] DIGITS = "0123456789".toCharArray();
    final CpfEditText owner;

    CpfKeyListener(CpfEditText owner) {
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
