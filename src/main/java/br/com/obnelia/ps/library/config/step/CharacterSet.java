/*
 * Lists the input kinds a Step can have. Each kind pairs the characters allowed for it with the
 * Android InputType flags for its keyboard. EMAIL has a null charset, so code that reads
 * getCharset must handle null.
 */
package br.com.obnelia.ps.library.config.step;

import android.text.InputType;

public enum CharacterSet {
    /**
     * ALPHA and ALPHANUMERIC set only the all-capitals flag, with no input class.
     */
    ALPHA("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS),
    ALPHANUMERIC("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS),
    NUMERIC("0123456789", InputType.TYPE_CLASS_PHONE),
    EMAIL(null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS),
    EXPIRATION("0123456789/", InputType.TYPE_CLASS_PHONE),
    PASSWORD("0123456789", InputType.TYPE_NUMBER_VARIATION_PASSWORD),
    ;

    private String charset;
    private int inputType;

    CharacterSet(String charset, int inputType) {
        this.charset = charset;
        this.inputType = inputType;
    }

    public String getCharset() {
        return charset;
    }

    public int getInputType() {
        return inputType;
    }
}
