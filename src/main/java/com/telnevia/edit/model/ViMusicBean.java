/*
 * Mutable holder for one music entry. Because it is Serializable, the whole bean can be put in an
 * Intent or Bundle; every field is null or 0 until set.
 */
package com.telnevia.edit.model;

import java.io.Serializable;

/**
 * A music file of the device: name, path, index letter, length in milliseconds and album id.
 */
public class ViMusicBean implements Serializable {
    private String name;
    private String path;
    private String letters;
    /**
     * An int of milliseconds holds lengths up to about 24.8 days.
     */
    private int duration;
    private int albumId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }
}
