/*
 * Parcelable value of one album item. The no-arg constructor and setters fill it, writeToParcel
 * writes the seven fields, and the Parcel constructor reads them back in the same order, so an
 * item can be passed between screens.
 */
package com.telnevia.edit.model.album;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image or video of the album: path, time added (milliseconds), media type (1 image,
 * 2 video), length in seconds, picture size and the section title it is shown under.
 */
public class ViAlbumFile implements Parcelable {
    /**
     * Values stored in mediaType; ViMediaReadTask sets them per scanned table.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String path;
    private long addDate;
    private int mediaType;
    private long duration;
    private int width;
    private int height;
    private String formatCTime;

    public ViAlbumFile() {
    }

    /**
     * Reads must follow writeToParcel's order and types exactly; swapping two reads of the same
     * type, such as width and height, would silently exchange those fields.
     */
    protected ViAlbumFile(Parcel in) {
        path = in.readString();
        addDate = in.readLong();
        mediaType = in.readInt();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        formatCTime = in.readString();
    }

    /**
     * Static field through which Android rebuilds items from a Parcel, including arrays of them.
     */
    public static final Creator<ViAlbumFile> CREATOR = new Creator<ViAlbumFile>() {
        @Override
        public ViAlbumFile createFromParcel(Parcel in) {
            return new ViAlbumFile(in);
        }

        @Override
        public ViAlbumFile[] newArray(int size) {
            return new ViAlbumFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here defines the parcel layout that the Parcel constructor reads.
        parcel.writeString(path);
        parcel.writeLong(addDate);
        parcel.writeInt(mediaType);
        parcel.writeLong(duration);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(formatCTime);
    }

    @Override
    public int describeContents() {
        // 0, since no file descriptors are written.
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFormatCTime() {
        return formatCTime;
    }

    public void setFormatCTime(String formatCTime) {
        this.formatCTime = formatCTime;
    }
}
