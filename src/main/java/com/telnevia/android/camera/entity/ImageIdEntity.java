/*
 * Wraps one Bitmap set at construction; the getter returns that same reference.
 */
package com.telnevia.android.camera.entity;

import android.graphics.Bitmap;

public class ImageIdEntity {
    private Bitmap bitmap;
    public ImageIdEntity(Bitmap bitmap){
        this.bitmap = bitmap;
    }
    public Bitmap getBitmap(){
        return this.bitmap;
    }
}
