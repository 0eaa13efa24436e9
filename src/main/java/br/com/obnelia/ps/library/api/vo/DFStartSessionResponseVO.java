/*
 * Response to a DF start-session call, adding the DFSessionVO to the inherited operation result.
 */
package br.com.obnelia.ps.library.api.vo;

public class DFStartSessionResponseVO extends BaseResponseVO {

    private DFSessionVO dfSession;

    public DFSessionVO getDfSession() {
        return dfSession;
    }

    /**
     * This prints only dfSession and leaves out the inherited operationResult and links.
     */
    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DFStartSessionResponseVO{");
        sb.append("dfSession=").append(dfSession);
        sb.append('}');
        return sb.toString();
    }
}
