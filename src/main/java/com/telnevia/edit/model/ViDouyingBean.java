/*
 * Holds a list of entries, each with an index, three path strings and a package id, all set and
 * read through plain getters and setters.
 */
package com.telnevia.edit.model;

import java.util.List;

public class ViDouyingBean {

    /**
     * Null until setDouyins is called, and the getter hands back the same list reference that was
     * stored, so edits made through it change this bean.
     */
    private List<DouyinsBean> douyins;

    public List<DouyinsBean> getDouyins() {
        return douyins;
    }

    public void setDouyins(List<DouyinsBean> douyins) {
        this.douyins = douyins;
    }

    public static class DouyinsBean {

        /**
         * A plain int that defaults to 0, and nothing here keeps it unique or tied to the entry's
         * position in the list.
         */
        private int index;
        private String douyinPath;
        private String douyinLicPath;
        private String douyinPackageId;
        private String imagePath;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getDouyinPath() {
            return douyinPath;
        }

        public void setDouyinPath(String douyinPath) {
            this.douyinPath = douyinPath;
        }

        public String getDouyinLicPath() {
            return douyinLicPath;
        }

        public void setDouyinLicPath(String douyinLicPath) {
            this.douyinLicPath = douyinLicPath;
        }

        public String getDouyinPackageId() {
            return douyinPackageId;
        }

        public void setDouyinPackageId(String douyinPackageId) {
            this.douyinPackageId = douyinPackageId;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
