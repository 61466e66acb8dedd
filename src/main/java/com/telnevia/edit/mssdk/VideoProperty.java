/*
 * Mutable holder pairing a display name with a resource id; either field stays null until set.
 */
package com.telnevia.edit.mssdk;

public class VideoProperty {
    private String mPropertyName;
    private Integer mPropertyResourceId;

    public String getmPropertyName() {
        return mPropertyName;
    }

    public void setmPropertyName(String mPropertyName) {
        this.mPropertyName = mPropertyName;
    }

    public Integer getmPropertyResourceId() {
        return mPropertyResourceId;
    }

    public void setmPropertyResourceId(Integer mPropertyResourceId) {
        this.mPropertyResourceId = mPropertyResourceId;
    }
}
