/*
 * List item holding a filter package id and two int indices for resolution and filter, reporting
 * item type 5; the setters store values without range checks.
 */
package com.telnevia.edit.model.media;

import java.io.Serializable;

/**
 * Repeats Serializable, which ViMediaBaseBean already implements, so this declaration has no extra
 * effect.
 */
public class ViMediaSettingsBean extends ViMediaBaseBean implements Serializable {

    /**
     * Null until setFilterFxPackageId is called, while both int indices default to 0.
     */
    private String filterFxPackageId;
    private int resolutionPosition;
    private int filterPosition;

    public String getFilterFxPackageId() {
        return filterFxPackageId;
    }

    public void setFilterFxPackageId(String filterFxPackageId) {
        this.filterFxPackageId = filterFxPackageId;
    }

    public int getResolutionPosition() {
        return resolutionPosition;
    }

    public void setResolutionPosition(int resolutionPosition) {
        this.resolutionPosition = resolutionPosition;
    }

    public int getFilterPosition() {
        return filterPosition;
    }

    public void setFilterPosition(int filterPosition) {
        this.filterPosition = filterPosition;

    }

    @Override
    public int getItemType() {
        // Returns TYPE_LEVEL_SETTINGS.
        return TYPE_LEVEL_SETTINGS;
    }

    public final static int TYPE_LEVEL_SETTINGS = 5;
}
