// Stand-in for the snail commons library's CheckableParcelable (not served by any registry): a
// CheckableItem that can go into a Bundle.
package com.snail.commons.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels the data parcelable followed by the checked flag as 1 or 0, and reads both back in that
 * order.
 */
public class CheckableParcelable<T extends Parcelable> extends CheckableItem<T> implements Parcelable {

    public CheckableParcelable(T data) {
        super(data);
    }

    public CheckableParcelable(T data, boolean checked) {
        super(data, checked);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getData(), flags);
        dest.writeInt(isChecked() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckableParcelable<?>> CREATOR = new Creator<CheckableParcelable<?>>() {
        @Override
        public CheckableParcelable<?> createFromParcel(Parcel source) {
            Parcelable data = source.readParcelable(CheckableParcelable.class.getClassLoader());
            return new CheckableParcelable<>(data, source.readInt() == 1);
        }

        @Override
        public CheckableParcelable<?>[] newArray(int size) {
            return new CheckableParcelable<?>[size];
        }
    };
}
