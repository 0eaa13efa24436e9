/*
 * Null-tolerant string tests and a fixed-width left pad.
 */
package br.com.obnelia.ps.library.util2;

import android.util.Patterns;

public class StringUtils {

    public static boolean isEmpty(String value) {
        // A single space is not empty here; isValidText is the test that treats blanks as empty.
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isValidEmail(CharSequence value) {
        // The whole value must match Patterns.EMAIL_ADDRESS, not just a part of it.
        return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    /**
     * @return true when the text holds something besides blanks
     */
    public static boolean isValidText(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * Left-pads value with the leading part of pad up to the pad's length: padLeft("00", "7") gives
     * "07"; a value as long as the pad or longer is returned unchanged.
     */
    public static String padLeft(String pad, String value) {
        // padLeft("000", "7") takes "00" from index 1 and gives "007"; a null pad or value throws
        // NullPointerException.
        return pad.substring(Math.min(value.length(), pad.length())) + value;
    }
}
