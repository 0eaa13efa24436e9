package br.com.obnelia.ps.library.api.vo;

import br.com.obnelia.ps.library.api.Payload;

/**
 * Abstraction to the response of a DF operation.
 */
public class BaseDFResponseVO implements Payload {

    private static final String SUCCESS_INFO_CODE = "30000";
    private static final String SUCCESS_KEY = "success";

    private BaseDFResponseInnerVO safeCheckoutResponse;

    /**
     * The operation succeeded when the response carries the success code
     * or the success status.
     *
     * @return Indicates if the operation finished successfully.
     */
    public boolean isSuccess() {
        // Handles a missing inner response. Either the exact code or the status, compared ignoring
        // case, counts as success, e.g. code "30000" with any status.
        return safeCheckoutResponse != null
                && (
                        SUCCESS_INFO_CODE.equals(safeCheckoutResponse.getCode())
                        || SUCCESS_KEY.equalsIgnoreCase(safeCheckoutResponse.getStatus())
                    );
    }

    /**
     * When success, returns the token from this operation.
     *
     * @return the Safe Checkout token. null if no success.
     */
    public String getToken() {
        // A successful response is expected to carry a result. If it has none, this throws
        // NullPointerException.
        return isSuccess() ? safeCheckoutResponse.getResult().getToken() : null;
    }

    /**
     * When success, returns the durable token from this operation.
     *
     * @return the durable token. null if no success.
     */
    public String getDurableToken() {
        // Same rule as getToken, including the need for a non-null result on success.
        return isSuccess() ? safeCheckoutResponse.getResult().getDurableToken() : null;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BaseDFResponseVO{");
        sb.append("safeCheckoutResponse=").append(safeCheckoutResponse);
        sb.append('}');
        return sb.toString();
    }
}
