/*
 * Response payload for a card brand lookup that wraps a single BinVO. The brand is reached through
 * getBin().getBrand().
 */
package br.com.obnelia.ps.library.api.vo;

import br.com.obnelia.ps.library.api.Payload;

import java.io.Serializable;

public class CardBrandResponseVO implements Payload, Serializable{

    private BinVO bin;

    public BinVO getBin() {
        return bin;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        CardBrandResponseVO that = (CardBrandResponseVO) obj;
        // This delegates to BinVO.equals, so only the bin number and brand decide equality, and a
        // response with a null bin equals only another response with a null bin.
        return !(bin != null ? !bin.equals(that.bin) : that.bin != null);
    }

    @Override
    public int hashCode() {
        // This mirrors equals: a null bin hashes to 0, otherwise the value is BinVO's hash of bin
        // and brand.
        return bin != null ? bin.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CardBrandResponseVO{");
        sb.append("bin=").append(bin);
        sb.append('}');
        return sb.toString();
    }
}
