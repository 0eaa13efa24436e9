/*
 * The Parcelable.Creator behind ItemVO.CREATOR. The raw interface methods delegate to typed
 * helpers that build an ItemVO from a Parcel or allocate an ItemVO array of the requested size.
 */
package br.com.obnelia.ps.library.api.vo;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemVOCreator implements Parcelable.Creator {

    public ItemVO createItem(Parcel in) {
        return new ItemVO(in);
    }

    public ItemVO[] newItemArray(int i) {
        return new ItemVO[i];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newItemArray(i);
    }
}
