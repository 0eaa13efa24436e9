/*
 * Selects how the checkout reports outcomes, while every mode uses the same service bases. The
 * bases are looked up from system properties at each call, so a property set later takes effect on
 * the next request.
 */
package br.com.obnelia.ps.library;

/**
 * Every mode talks to the same servers; the mock modes only change what CheckoutCallback reports.
 * The base URLs are read from system properties on each call.
 */
public enum MockMode {
    PRODUCTION, MOCK_SUCCESS, MOCK_ERROR;

    /**
     * Base of the session and payment services.
     */
    public String getApiUrl() {
        return System.getProperty("payment.api.url", "https://payments.api.example");
    }

    /**
     * Base of the card data service.
     */
    public String getDfUrl() {
        return System.getProperty("payment.df.url", "https://carddata.api.example");
    }
}
