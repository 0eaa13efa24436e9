/*
 * Forwards any click on its view to the owning fragment's submitForm.
 */
package br.com.obnelia.ps.library.picker;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final CardFormFragment owner;

    ConfirmClickListener(CardFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submitForm();
    }

}
