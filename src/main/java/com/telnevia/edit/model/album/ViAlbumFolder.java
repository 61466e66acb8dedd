/*
 * Models an album folder with a name, its files and a checked flag, and lets it pass through an
 * Android Parcel. Files are added one at a time with addAlbumFile, and writeToParcel writes name,
 * files and flag in the same order the Parcel constructor reads them.
 */
package com.telnevia.edit.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ViAlbumFolder implements Parcelable {

    private String name;
    /**
     * It starts as an empty list so addAlbumFile works on a new folder, and the Parcel constructor
     * swaps it for the list it reads.
     */
    private ArrayList<ViAlbumFile> mViAlbumFiles = new ArrayList<>();
    private boolean isChecked;

    public ViAlbumFolder() {
    }

    protected ViAlbumFolder(Parcel in) {
        name = in.readString();
        mViAlbumFiles = in.createTypedArrayList(ViAlbumFile.CREATOR);
        // The boolean travels as one byte, and any nonzero value reads back as true.
        isChecked = in.readByte() != 0;
    }

    public static final Creator<ViAlbumFolder> CREATOR = new Creator<ViAlbumFolder>() {
        @Override
        public ViAlbumFolder createFromParcel(Parcel in) {
            return new ViAlbumFolder(in);
        }

        @Override
        public ViAlbumFolder[] newArray(int size) {
            return new ViAlbumFolder[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so changes made by callers show up in this folder.
     */
    public ArrayList<ViAlbumFile> getViAlbumFiles() {
        return mViAlbumFiles;
    }

    public void addAlbumFile(ViAlbumFile viAlbumFile) {
        mViAlbumFiles.add(viAlbumFile);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeTypedList(mViAlbumFiles);
        parcel.writeByte((byte) (isChecked ? 1 : 0));
    }
}
