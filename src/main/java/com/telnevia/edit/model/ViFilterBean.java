/*
 * Read-only holder of the filter list. The fields have no setters, and getFilters returns the
 * stored list itself, so a caller that changes that list changes this bean.
 */
package com.telnevia.edit.model;

import java.io.Serializable;
import java.util.List;

/**
 * The filters of assets filter/filter.json.
 */
public class ViFilterBean {
    private List<FiltersBean> filters;

    public List<FiltersBean> getFilters() {
        return filters;
    }

    /**
     * Serializable, so a single filter can be put in a Bundle or Intent extra.
     */
    public static class FiltersBean implements Serializable {
        private String imagePath;
        private String filterPath;
        private String filterLicPath;
        private String filterPackageId;

        public String getImagePath() {
            return imagePath;
        }

        public String getFilterPath() {
            return filterPath;
        }

        public String getFilterLicPath() {
            return filterLicPath;
        }

        public String getFilterPackageId() {
            return filterPackageId;
        }
    }
}
