/*
 * Carries the token and durable token produced by a DF operation, readable only through getters
 * and printed by toString.
 */
package br.com.obnelia.ps.library.api.vo;

public class BaseDFResultVO {

    private String token;
    private String durableToken;

    public String getToken() {
        return token;
    }

    public String getDurableToken() {
        return durableToken;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BaseDFResultVO{");
        // Both token values are written out in full, so logging this object logs the tokens.
        sb.append("token='").append(token).append('\'');
        sb.append(", durableToken='").append(durableToken).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
