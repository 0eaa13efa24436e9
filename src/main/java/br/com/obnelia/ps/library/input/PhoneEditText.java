/*
 * Edit field for a phone number shown as (dd) dddd-dddd, or (dd) ddddd-dddd when it has 11 digits.
 * A paired watcher rewrites the text after each edit, stores the raw text in the text field, and
 * uses the updating flag to skip its own rewrite. getDDD, getPrefix and getMCDU split that stored
 * text.
 */
package br.com.obnelia.ps.library.input;

import android.content.Context;
import android.widget.EditText;

public class PhoneEditText extends EditText {

    boolean updating;
    String text;
    /**
     * Only index 11 is read: the caret at the end of the 15-character 11-digit layout.
     */
    int[] cursorPositions = new int[]{1, 2, 3, 6, 7, 8, 9, 10, 12, 13, 14, 15};
    /**
     * Caret after 0 to 10 digits in the (dd) dddd-dddd layout; 3 digits put it at 6, after the
     * first digit past the space.
     */
    int[] shortCursorPositions = new int[]{1, 2, 3, 6, 7, 8, 9, 11, 12, 13, 14};
    private final PhoneKeyListener keyListener = new PhoneKeyListener(this);

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    private void init() {
        setKeyListener(keyListener);

        setText("(  )      -    ");
        setSelection(1);
        this.addTextChangedListener(new PhoneTextWatcher(this));
    }

    protected String padRight(String s, int n) {
        String ns = s;
        for (int i = 0; i < n - s.length(); i++)
            ns += " ";
        return ns;
    }

    public String getCleanText() {
        String textoOriginal = getText().toString();
        textoOriginal = textoOriginal.replaceAll("[^0-9]*", "");

        return textoOriginal;
    }

    /**
     * Reads the text the watcher last stored, not getText(), so it returns empty before the first
     * edit; the two leading places may be spaces.
     */
    public String getDDD() {
        String ddd = "";

        if (text != null) {
            String phone = text.replaceAll("[^0-9]*", "");

            if (phone.length() > 11) {
                phone = phone.substring(0, 11);
            }

            String fullPhone = padRight(phone, 11);
            ddd = fullPhone.substring(0, 2);
        }

        return ddd;
    }

    public String getMCDU() {
        String mcdu = "";
        if (text != null) {
            String phone = text.replaceAll("[^0-9]*", "");
            if (phone.length() > 11) {
                phone = phone.substring(0, 11);
            }
            String fullPhone = padRight(phone, 11);
            // With 11 digits the middle group has five digits: 11987654321 splits into 11, 98765
            // and 4321, while 1187654321 gives 11, 8765 and 4321.
            if (phone.length() == 11) {
                mcdu = fullPhone.substring(7, 11);
            } else {
                mcdu = fullPhone.substring(6, 10);
            }
            mcdu = mcdu.trim();
        }
        return mcdu;
    }

    public String getPrefix() {
        String prefix = "";
        if (text != null) {
            String phone = text.replaceAll("[^0-9]*", "");
            if (phone.length() > 11) {
                phone = phone.substring(0, 11);
            }
            String fullPhone = padRight(phone, 11);
            if (phone.length() == 11) {
                prefix = fullPhone.substring(2, 7);
            } else {
                prefix = fullPhone.substring(2, 6);
            }
            prefix = prefix.trim();
        }
        return prefix;
    }

}
