/*
 * Edit field that holds an 11-digit number shown as ddd.ddd.ddd-dd. init installs the key
 * listener, a blank mask and a watcher. The watcher reformats each edit through the shared
 * updating and text fields and the cursorPositions table. isValid checks the digits alone for
 * length, repeated digits and both check digits.
 */
package br.com.obnelia.ps.library.input;

import android.content.Context;
import android.widget.EditText;

import br.com.obnelia.ps.library.util2.StringUtils;

public class CpfEditText extends EditText {

    boolean updating;
    String text;
    /**
     * Caret index after n digits, for n from 0 to 11; 4 digits put the caret at 5, just past the
     * first digit after the dot.
     */
    int[] cursorPositions = new int[]{0, 1, 2, 3, 5, 6, 7, 9, 10, 11, 13, 14};
    private final CpfKeyListener keyListener = new CpfKeyListener(this);

    public CpfEditText(Context context) {
        super(context);
        init();
    }

    /**
     * Expects digits only. Weights run from the prefix length plus one down to 2, and a remainder
     * under 2 gives 0, else 11 minus the remainder. 111444777 sums to 162, remainder 8, digit 3;
     * then 1114447773 sums to 204, remainder 6, digit 5.
     */
    private String computeCheckDigit(String prefix) {
        int value = prefix.length() + 1;
        char[] chars = prefix.toCharArray();
        int digitSum = 0;

        for (int i = 0; i < prefix.length(); i++) {
            int digit = chars[i] - '0';
            digitSum += digit * value;
            value -= 1;
        }

        int mod = digitSum % 11;
        mod = (mod < 2) ? 0 : 11 - mod;

        return String.valueOf(mod);
    }

    private void init() {
        setKeyListener(keyListener);

        // The mask is set before the watcher is added, so it is not reformatted.
        setText("   .   .   -  ");
        setSelection(0);
        this.addTextChangedListener(new CpfTextWatcher(this));
    }

    protected String padRight(String s, int n) {
        String ns = s;
        for (int i = 0; i < n - s.length(); i++)
            ns += " ";
        return ns;
    }

    public boolean isValid() {
        boolean valid = false;
        String textoOriginal = getText().toString();
        textoOriginal = textoOriginal.replaceAll("[^0-9]*", "");
        // Requires exactly 11 digits and rejects a number made of one repeated digit, because the
        // matching replaceAll then leaves nothing.
        if (textoOriginal.length() == 11
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[0]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[1]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[2]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[3]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[4]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[5]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[6]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[7]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[8]*", ""))
                && !StringUtils.isEmpty(textoOriginal.replaceAll("[9]*", ""))) {
            String prefix = textoOriginal.substring(0, 9);
            String firstVerifier = computeCheckDigit(prefix);
            prefix = prefix + firstVerifier;
            String secondVerifier = computeCheckDigit(prefix);

            valid = (prefix + secondVerifier).equals(textoOriginal);
        }

        return valid;
    }

    public String getCleanText() {
        String textoOriginal = getText().toString();
        textoOriginal = textoOriginal.replaceAll("[^0-9]*", "");

        return textoOriginal;
    }

}
