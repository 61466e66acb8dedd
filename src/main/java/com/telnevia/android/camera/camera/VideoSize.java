/*
 * Holds a video width, height and frame rate as an immutable value with equality, hashing and
 * ordering. toString prints, for example, "1920x1080 30FPS".
 */
package com.telnevia.android.camera.camera;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class VideoSize implements Comparable<VideoSize>, Serializable {
    /**
     * Width of the video
     */
    private final int mWidth;
    /**
     * Height of the video
     */
    private final int mHeight;

    /**
     * FPS of the video
     */
    private final int fps;
    public VideoSize(int width, int height, int fps) {
        mWidth = width;
        mHeight = height;
        this.fps = fps;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    public int getFps() {
        return fps;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%dx%d %dFPS", mWidth, mHeight, fps);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final VideoSize size = (VideoSize) o;
        return mWidth == size.mWidth && mHeight == size.mHeight && fps == size.fps;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mWidth, mHeight, fps);
    }

    /**
     * Orders by pixel area first and then by fps: 1920x1080 (2,073,600 pixels) sorts above
     * 1280x720 (921,600). 1280x720 and 960x960 have the same area, so at equal fps compareTo
     * returns 0 even though equals is false.
     */
    @Override
    public int compareTo(VideoSize other) {
        final int result = mWidth * mHeight - other.mWidth * other.mHeight;
        if(result==0){
            return fps-other.fps;
        }else {
            return result;
        }
    }
}
