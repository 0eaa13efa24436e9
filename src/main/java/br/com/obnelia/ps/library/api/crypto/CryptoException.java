package br.com.obnelia.ps.library.api.crypto;

/**
 * Class used to agreggate all checked exceptions thrown when using cryptography classes.
 */
public class CryptoException extends RuntimeException {

    public CryptoException() {
    }

    /**
     * Keeps the checked cause reachable while callers catch a single unchecked type.
     */
    public CryptoException(Throwable exception) {
        super(exception);
    }

}
