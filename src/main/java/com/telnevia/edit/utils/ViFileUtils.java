package com.telnevia.edit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Deleting media files (and their media store rows) and saving pictures.
 */
public class ViFileUtils {

    /** Deletes the file and removes it from the media store. */
    public static boolean deleteSingFile(String filePath, Context context) {
        File file = new File(filePath);
        // A missing path or a directory is not deleted and gives false, but the media store rows
        // are still removed.
        boolean deleted = file.isFile() && file.delete();
        String where = MediaStore.MediaColumns.DATA + "=?";
        String[] args = {filePath};
        // Both tables are tried because the path may be an image or a video. Matching no row is
        // not an error.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, args);
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, args);
        return deleted;
    }

    /** Saves the bitmap as a JPEG file at the path. */
    public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality is 90 of 100. False means the file could not be opened or compressing
            // failed. The stream closes either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
