/*
 * The outcome of a payment: a code, a numeric status id and a finalized flag. Only the code has a
 * getter; the other two appear only in toString.
 */
package br.com.obnelia.ps.library.api.vo;

public class PaymentResultVO {

    private String code;
    private int statusId;
    private boolean finalized;

    /**
     * This leaves code null, statusId 0 and finalized false.
     */
    public PaymentResultVO() {
    }

    public PaymentResultVO(String code, int statusId, boolean finalized) {
        this.code = code;
        this.statusId = statusId;
        this.finalized = finalized;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PaymentResultVO{");
        sb.append("code='").append(code).append('\'');
        sb.append(", statusId=").append(statusId);
        sb.append(", finalized=").append(finalized);
        sb.append('}');
        return sb.toString();
    }
}
