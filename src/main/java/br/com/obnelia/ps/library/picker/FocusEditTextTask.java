/*
 * Runnable that showFieldFor posts after focusing the active step's field: it opens the soft
 * keyboard for that field, then applies ADJUST_RESIZE again to the owner's activity window.
 */
package br.com.obnelia.ps.library.picker;

import android.view.WindowManager;
import android.widget.EditText;

import br.com.obnelia.ps.library.util2.UiUtils;

class FocusEditTextTask implements Runnable {
    final CardFormFragment owner;
    final EditText field;

    FocusEditTextTask(CardFormFragment owner, EditText field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public void run() {
        UiUtils.showKeyboard(this.owner.getActivity(), this.field);
        this.owner.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
