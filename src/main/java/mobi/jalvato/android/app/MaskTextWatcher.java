/*
 * Rewrites an edited field so it shows only its digits laid out over the mask. A flag guards
 * against re-entry when its own replace triggers the watcher again.
 */
package mobi.jalvato.android.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Formats typed digits to a mask: '#' takes a digit, any other mask character is put in as is.
 * Digits beyond the mask are dropped.
 */
public class MaskTextWatcher implements TextWatcher {

    private final String mask;

    /** Set while our own replace runs, so that change is not formatted again. */
    private boolean updating = false;

    public MaskTextWatcher(final String mask) {
        this.mask = mask;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (updating) {
            return;
        }
        // Every non-digit is stripped first, so typed or pasted separators never count as digits.
        final String digits = s.toString().replaceAll("\\D", "");
        final StringBuilder text = new StringBuilder();
        // A literal is put in only when a digit follows it, so deleting works backwards through it.
        for (int i = 0, d = 0; i < mask.length() && d < digits.length(); i++) {
            final char c = mask.charAt(i);
            text.append(c == '#' ? digits.charAt(d++) : c);
        }
        // Skipping equal text avoids a needless replace, which would notify the other watchers
        // again.
        if (!text.toString().equals(s.toString())) {
            updating = true;
            s.replace(0, s.length(), text);
            updating = false;
        }
    }
}
