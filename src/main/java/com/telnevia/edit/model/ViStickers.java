/*
 * Holds a list of stickers, each with an index, a sticker path, a license path and an image path,
 * all set and read through plain getters and setters.
 */
package com.telnevia.edit.model;

import java.util.List;

public class ViStickers {

    /**
     * Null until setStickers is called, and the getter returns the stored reference rather than a
     * copy.
     */
    private List<Sticker> stickers;

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public static class Sticker {
        /**
         * Defaults to 0, and nothing here ties it to the sticker's position in the list or keeps
         * it unique.
         */
        private int index;
        private String stickerPath;
        private String stickerLicPath;
        private String imagePath;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getStickerPath() {
            return stickerPath;
        }

        public void setStickerPath(String stickerPath) {
            this.stickerPath = stickerPath;
        }

        public String getStickerLicPath() {
            return stickerLicPath;
        }

        public void setStickerLicPath(String stickerLicPath) {
            this.stickerLicPath = stickerLicPath;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
