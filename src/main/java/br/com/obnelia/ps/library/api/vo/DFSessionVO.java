/*
 * Holds the session data returned when a DF session starts: a DF token, an access ID and whether
 * CVV entry is required.
 */
package br.com.obnelia.ps.library.api.vo;

import java.io.Serializable;

public class DFSessionVO implements Serializable {

    private String dfToken;
    private String accessID;
    /**
     * As a primitive it stays false unless assigned, so an unset value reads as CVV not required.
     */
    private boolean requiredCVV;

    public String getDfToken() {
        return dfToken;
    }

    public String getAccessID() {
        return accessID;
    }

    public boolean isRequiredCVV() {
        return requiredCVV;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DFSessionVO{");
        sb.append("dfToken='").append(dfToken).append('\'');
        sb.append(", accessID='").append(accessID).append('\'');
        sb.append(", requiredCVV=").append(requiredCVV);
        sb.append('}');
        return sb.toString();
    }
}
