/*
 * Restricts a CPF field to digits and keeps a reference to the field it serves.
 */
package br.com.obnelia.ps.library.input;

import android.text.method.DigitsKeyListener;

/**
 * Takes digits only and asks for the numeric keyboard; CpfTextWatcher adds the mask.
 */
class CpfKeyListener extends DigitsKeyListener {

    final CpfEditText owner;

    CpfKeyListener(CpfEditText owner) {
        this.owner = owner;
    }
}
