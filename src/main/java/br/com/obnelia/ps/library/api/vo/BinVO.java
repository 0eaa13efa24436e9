/*
 * Describes a card BIN with its number, brand, CVV length, an expirable flag string and a
 * validation algorithm name.
 */
package br.com.obnelia.ps.library.api.vo;

import java.io.Serializable;

public class BinVO implements Serializable {

    private int bin;
    private BrandVO brand;
    private int cvvSize;
    private String expirable;
    private String validationAlgorithm;

    public BrandVO getBrand() {
        return brand;
    }

    /**
     * Equality uses only bin and brand, so two BINs that differ only in cvvSize, expirable or
     * validationAlgorithm are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        BinVO binVO = (BinVO) obj;
        if (bin != binVO.bin)
            return false;
        // This is a null-safe brand check: two null brands match, while one null and one non-null
        // brand do not.
        return !(brand != null ? !brand.equals(binVO.brand) : binVO.brand != null);

    }

    @Override
    public int hashCode() {
        int result = bin;
        // A null brand adds 0, so bin 400000 with no brand hashes to 31 * 400000 = 12400000.
        result = 31 * result + (brand != null ? brand.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BinVO{");
        sb.append("bin=").append(bin);
        sb.append(", brand=").append(brand);
        sb.append(", cvvSize=").append(cvvSize);
        sb.append(", expirable='").append(expirable).append('\'');
        sb.append(", validationAlgorithm='").append(validationAlgorithm).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
