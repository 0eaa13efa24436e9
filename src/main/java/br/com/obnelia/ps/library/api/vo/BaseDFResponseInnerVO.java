/*
 * Holds the inner part of a DF operation response: a status, a code, three message strings and a
 * nested BaseDFResultVO. Only status, code and result have getters, so the three message fields
 * reach callers only through toString.
 */
package br.com.obnelia.ps.library.api.vo;

public class BaseDFResponseInnerVO {

    private String status;
    private String code;
    private String message;
    private String reasonMessage;
    private String statusMessage;
    private BaseDFResultVO result;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public BaseDFResultVO getResult() {
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BaseDFResponseInnerVO{");
        sb.append("status='").append(status).append('\'');
        sb.append(", code='").append(code).append('\'');
        sb.append(", message='").append(message).append('\'');
        sb.append(", reasonMessage='").append(reasonMessage).append('\'');
        sb.append(", statusMessage='").append(statusMessage).append('\'');
        // A null result is appended as the text null, and a non-null one prints through its own
        // toString, including both tokens.
        sb.append(", result=").append(result);
        sb.append('}');
        return sb.toString();
    }
}
