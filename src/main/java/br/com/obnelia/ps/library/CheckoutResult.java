/*
 * Wraps a payment response with its request and brand, and judges success from the response's
 * result code alone.
 */
package br.com.obnelia.ps.library;

import br.com.obnelia.ps.library.api.vo.PaymentResponseVO;
import br.com.obnelia.ps.library.util2.StringUtils;

/**
 * The outcome of a payment: the gateway's response, the request that was paid and the card brand.
 */
public class CheckoutResult {

    /**
     * Shared instance with no request or brand; whether it counts as a success depends on the
     * default response it carries.
     */
    public static final CheckoutResult FAILURE = new CheckoutResult(PaymentResponseVO.DEFAULT_RESULT, null, null);

    private final PaymentResponseVO response;
    private final PagSeguroRequest request;
    private final String brand;

    public CheckoutResult(PaymentResponseVO response, PagSeguroRequest request, String brand) {
        this.response = response;
        this.request = request;
        this.brand = brand;
    }

    /**
     * A payment succeeded when its result carries a code; a missing response or result is a
     * failure.
     */
    public boolean isSuccess() {
        // The null checks come first, so a missing response or result reads as failure; a code of
        // "" also fails.
        return response != null && response.getPaymentResult() != null
                && StringUtils.isNotEmpty(response.getPaymentResult().getCode());
    }
}
