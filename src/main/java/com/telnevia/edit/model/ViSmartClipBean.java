/*
 * Stores a clip path with trimIn and trimOut values and lets it pass through an Android Parcel.
 * writeToParcel writes the three fields in a fixed order, and the Parcel constructor called by
 * CREATOR reads them back in that same order.
 */
package com.telnevia.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ViSmartClipBean implements Parcelable {
    private String path;
    /**
     * Nothing here makes sure trimIn is at or below trimOut, and any long is accepted.
     */
    private long trimIn;
    private long trimOut;

    public ViSmartClipBean() {
    }

    public ViSmartClipBean(String path, long trimIn, long trimOut) {
        this.path = path;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
    }

    /**
     * The reads must follow the write order of path, trimIn, trimOut, or the two longs would be
     * swapped or misread.
     */
    protected ViSmartClipBean(Parcel in) {
        path = in.readString();
        trimIn = in.readLong();
        trimOut = in.readLong();
    }

    /**
     * Android looks up this static field by name when it rebuilds instances from a Parcel.
     */
    public static final Creator<ViSmartClipBean> CREATOR = new Creator<ViSmartClipBean>() {
        @Override
        public ViSmartClipBean createFromParcel(Parcel in) {
            return new ViSmartClipBean(in);
        }

        @Override
        public ViSmartClipBean[] newArray(int size) {
            return new ViSmartClipBean[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    @Override
    public String toString() {
        return "ViSmartClipBean{" +
                "path='" + path + '\'' +
                ", trimIn=" + trimIn +
                ", trimOut=" + trimOut +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 says the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeLong(trimIn);
        parcel.writeLong(trimOut);
    }
}
