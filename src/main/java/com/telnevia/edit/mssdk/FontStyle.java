package com.telnevia.edit.mssdk;

/**
 * A caption font: its name and picture.
 */
public class FontStyle {
    /**
     * Fields not set stay null and 0.
     */
    public String mStyleName;
    public int mStyleResourceId;
}
