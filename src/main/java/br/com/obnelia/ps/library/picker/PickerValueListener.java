/*
 * Rebuilds the expiry fields from both pickers whenever either one changes, reading the pickers
 * rather than the values passed in. The month is the month picker value plus one, run through
 * padLeft, and the year picker value indexes yearOptions(). The pay button is then enabled.
 */
package br.com.obnelia.ps.library.picker;

import android.widget.NumberPicker;

import br.com.obnelia.ps.library.util2.StringUtils;

class PickerValueListener implements NumberPicker.OnValueChangeListener {

    final CardFormFragment owner;

    PickerValueListener(CardFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        owner.expirationField.setText(StringUtils.padLeft("00", String.valueOf(owner.monthPicker.getValue() + 1)) + "/"
                + owner.yearOptions()[owner.yearPicker.getValue()]);
        owner.monthField.setText(StringUtils.padLeft("00", String.valueOf(owner.monthPicker.getValue() + 1)));
        owner.yearField.setText(owner.yearOptions()[owner.yearPicker.getValue()]);
        owner.payButton.setEnabled(true);
    }

}
