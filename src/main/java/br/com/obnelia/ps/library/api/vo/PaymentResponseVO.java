/*
 * A payment response that adds a PaymentResultVO to the inherited ApiResult and offers two shared
 * prebuilt instances.
 */
package br.com.obnelia.ps.library.api.vo;

import br.com.obnelia.ps.library.api.ApiResult;

public class PaymentResponseVO extends BaseResponseVO {

    /**
     * A shared failure result with a null code, statusId 2 and finalized true. Because it is one
     * object, calling setOperationResult on it changes it for every holder.
     */
    public static final PaymentResponseVO DEFAULT_RESULT =
            new PaymentResponseVO(ApiResult.failure, new PaymentResultVO(null, 2, true));

    /**
     * A shared success result with a fixed 32-character code, otherwise the same statusId 2 and
     * finalized true as DEFAULT_RESULT.
     */
    public static final PaymentResponseVO ALTERNATE_RESULT =
            new PaymentResponseVO(ApiResult.success, new PaymentResultVO("aaaabbbbccccddddeeeeffffgggghhhh", 2, true));

    private PaymentResultVO paymentResult;

    public PaymentResponseVO() {
    }

    /**
     * This constructor is private, so only the two constants above are built through it; the
     * public no-arg constructor leaves both fields null.
     */
    private PaymentResponseVO(ApiResult operationResult, PaymentResultVO paymentResult) {
        this.setOperationResult(operationResult);
        this.paymentResult = paymentResult;
    }

    public PaymentResultVO getPaymentResult() {
        return paymentResult;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PaymentResponseVO{");
        sb.append("paymentResult=").append(paymentResult);
        sb.append('}');
        return sb.toString();
    }
}
