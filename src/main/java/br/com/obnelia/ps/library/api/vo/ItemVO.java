/*
 * An item with a description, quantity and amount that can pass between Android components as a
 * Parcelable and can also be Java-serialized. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: description, quantity, then amount as a string. ItemVOCreator,
 * exposed as CREATOR, rebuilds instances from a Parcel.
 */
package br.com.obnelia.ps.library.api.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A VO to be represented over the wire and presented
 * to the consumer of the lib.
 */
public class ItemVO implements Parcelable, Serializable {

    /**
     * Android looks up this static CREATOR field to unmarshal parcels. It is raw-typed, so
     * createFromParcel hands back Object.
     */
    public static final Creator CREATOR = new ItemVOCreator();

    private String description;
    private double quantity;
    private BigDecimal amount;

    public ItemVO() {
    }

    public ItemVO(String description, double quantity, BigDecimal amount) {
        this.description = description;
        this.quantity = quantity;
        this.amount = amount;
    }

    public ItemVO(android.os.Parcel in) {
        description = in.readString();
        quantity = in.readDouble();
        // The amount travels as text to keep its exact decimal value and scale, so "10.50" comes
        // back as 10.50 rather than as a rounded double.
        amount = new BigDecimal(in.readString());
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeDouble(quantity);
        // BigDecimal's string form is what the Parcel constructor parses back with new BigDecimal.
        dest.writeString(amount+"");
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ItemVO{");
        sb.append("description='").append(description).append('\'');
        sb.append(", quantity=").append(quantity);
        sb.append(", amount=").append(amount);
        sb.append('}');
        return sb.toString();
    }

}
