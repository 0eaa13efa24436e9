/*
 * Describes one checkout form input: its label, its CharacterSet, a length range and the StepInfo
 * naming the datum it collects. It has no setters; CheckoutConfig fills the fields through Gson,
 * so the field names must match the JSON keys.
 */
package br.com.obnelia.ps.library.config.step;

import java.io.Serializable;

public class Step implements Serializable {

    private String label;
    private CharacterSet type;
    /**
     * min and max stay 0 when the JSON omits them.
     */
    private int min;
    private int max;
    private StepInfo info;

    public int getMax() {
        return max;
    }

    public String getLabel() {
        return label;
    }

    public CharacterSet getType() {
        return type;
    }

    public int getMin() {
        return min;
    }

    public StepInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("StepVO{");
        sb.append("label='").append(label).append('\'');
        sb.append(", type=").append(type);
        sb.append(", min=").append(min);
        sb.append(", max=").append(max);
        sb.append(", info='").append(info).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
