/*
 * Makes camera picture, preview and video sizes serializable together. videoSize goes through
 * default serialization, while the two android Size fields are written and read by hand.
 */
package com.telnevia.android.camera.camera;

import android.util.Size;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CameraSizeFormat implements Serializable {

    public transient Size pictureSize;
    public transient Size previewSize;
    public VideoSize videoSize;

    /**
     * Size is not Serializable, so each size goes out as a width and height pair, or null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(pictureSize == null ? null : new int[]{pictureSize.getWidth(), pictureSize.getHeight()});
        out.writeObject(previewSize == null ? null : new int[]{previewSize.getWidth(), previewSize.getHeight()});
    }

    /**
     * Reads the two arrays in the same order writeObject wrote them; a null array restores a null
     * Size.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int[] picture = (int[]) in.readObject();
        int[] preview = (int[]) in.readObject();
        pictureSize = picture == null ? null : new Size(picture[0], picture[1]);
        previewSize = preview == null ? null : new Size(preview[0], preview[1]);
    }

}
