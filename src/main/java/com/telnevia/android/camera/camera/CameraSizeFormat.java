package com.telnevia.android.camera.camera;

import android.util.Size;

import java.io.Serializable;

/**
 * Holds the picture, preview and video sizes chosen for one camera setup.
 */
public class CameraSizeFormat implements Serializable {

    public  Size pictureSize;
    public  Size previewSize;
    public VideoSize videoSize;


}
