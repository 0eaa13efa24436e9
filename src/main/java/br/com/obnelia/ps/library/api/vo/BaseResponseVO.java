/*
 * Base response for Mobile Web Service calls that carries an ApiResult outcome plus a raw list of
 * links. Subclasses such as PaymentResponseVO set the outcome through setOperationResult.
 */
package br.com.obnelia.ps.library.api.vo;

import br.com.obnelia.ps.library.api.ApiResult;
import br.com.obnelia.ps.library.api.Payload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction to a mobile data response of a Mobile Web Service request.
 */
public class BaseResponseVO implements Payload, Serializable {

    private ApiResult operationResult;

    /**
     * Starts as an empty list, so toString prints [] until something replaces it; this class has
     * no getter or setter for it.
     */
    private List links = new ArrayList();

    public ApiResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(ApiResult operationResult) {
        this.operationResult = operationResult;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BaseResponseVO{");
        sb.append("operationResult=").append(operationResult);
        sb.append(", links=").append(links);
        sb.append('}');
        return sb.toString();
    }
}
