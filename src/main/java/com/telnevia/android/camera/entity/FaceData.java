/*
 * Carries the camera2 Face entries of one detection, in a list that starts empty, with a size and
 * a front-camera flag.
 */
package com.telnevia.android.camera.entity;

import android.hardware.camera2.params.Face;
import android.util.Size;

import java.util.ArrayList;

/**
 * 人脸检测的数据
 */
public class FaceData {
    public Size largest;
    public boolean isFront;
    public ArrayList<Face> bounds = new ArrayList<>();
}
