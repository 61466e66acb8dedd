/*
 * A plain holder that pairs a style name with an int resource id, set and read through accessors,
 * with no checks on either value.
 */
package com.telnevia.edit.mssdk;

/**
 * A caption style: its name and picture.
 */
public class FontAnimationStyle {
    private String mStyleName;
    private int mStyleResourceId;

    public String getmStyleName() {
        return mStyleName;
    }

    public void setmStyleName(String mStyleName) {
        this.mStyleName = mStyleName;
    }

    public int getmStyleResourceId() {
        return mStyleResourceId;
    }

    public void setmStyleResourceId(int mStyleResourceId) {
        this.mStyleResourceId = mStyleResourceId;
    }
}
