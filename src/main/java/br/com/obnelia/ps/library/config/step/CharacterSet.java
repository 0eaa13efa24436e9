package br.com.obnelia.ps.library.config.step;

/**
 * Step JSON "type" strings must equal these constant names. EMAIL has no charset, so getCharset()
 * returns null for it.
 */
public enum CharacterSet {
    ALPHA("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", 4096),
    ALPHANUMERIC("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 4096),
    NUMERIC("0123456789", 3),
    EMAIL(null, 209),
    EXPIRATION("0123456789/", 3),
    PASSWORD("0123456789", 16),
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
