/*
 * A payload holding a modulus and exponent as strings, the pair RsaEncryptor.encrypt takes as
 * hexadecimal text to build an RSA public key.
 */
package br.com.obnelia.ps.library.api.vo;

import br.com.obnelia.ps.library.api.Payload;

public class ModulusExponentVO implements Payload {

    private String modulus;
    private String exponent;

    public String getModulus() {
        return modulus;
    }

    public String getExponent() {
        return exponent;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        ModulusExponentVO that = (ModulusExponentVO) obj;

        // The exponent is compared first and the modulus second, and both checks are null-safe.
        // Two objects are equal only when each string matches or both values are null.
        if (exponent != null ? !exponent.equals(that.exponent) : that.exponent != null)
            return false;
        return !(modulus != null ? !modulus.equals(that.modulus) : that.modulus != null);

    }

    @Override
    public int hashCode() {
        // A null field contributes 0. Modulus is weighted by 31 and exponent is added last, so the
        // result depends on which string sits in which field.
        int result = modulus != null ? modulus.hashCode() : 0;
        result = 31 * result + (exponent != null ? exponent.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ModulusExponentVO{");
        sb.append("modulus='").append(modulus).append('\'');
        sb.append(", exponent='").append(exponent).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
