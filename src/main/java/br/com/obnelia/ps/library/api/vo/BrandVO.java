/*
 * Holds a card brand name, and equality is by that name alone. BinVO relies on this for its own
 * equals and hashCode.
 */
package br.com.obnelia.ps.library.api.vo;

import java.io.Serializable;

public class BrandVO implements Serializable {

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        BrandVO brandVO = (BrandVO) obj;
        // Two brands whose names are both null are equal, and a null name never equals a non-null
        // one.
        return !(name != null ? !name.equals(brandVO.name) : brandVO.name != null);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which keeps hashCode consistent with equals treating null names
        // as equal.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BrandVO{");
        sb.append("name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
