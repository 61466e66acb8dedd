/*
 * Static look-ups about a media file. contentUri searches a MediaStore table for the row whose
 * DATA column equals the path and appends its _ID to the table URI. The other helpers format a
 * size, read a video's duration through MediaMetadataRetriever, and take the largest width or
 * height of a list of album files.
 */
package com.telnevia.edit.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;

import com.telnevia.edit.model.album.ViAlbumFile;

import java.io.IOException;
import java.util.List;

/**
 * Media store look-ups of a file: its content URI, size text, video length and picture size.
 */
public class ViFileInfo {

    public static Uri getImageContentUri(Context context, String path) {
        return contentUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static Uri getVideoContentUri(Context context, String path) {
        return contentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    /** The row of the file in the table, or null when it is not there. */
    private static Uri contentUri(Context context, Uri table, String path) {
        // The try-with-resources statement closes the cursor. The query may return null, which is
        // why it is checked.
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // If several rows share the path, the first one returned is used.
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        }
        return null;
    }

    public static String formateSize(long size, Context context) {
        return Formatter.formatFileSize(context, size);
    }

    /** The video's length in milliseconds, 0 when it cannot be read. */
    public static long getLocalVideoTime(String path, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path that cannot be opened throws a RuntimeException, which gives 0.
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is text, and a value that does not parse also ends in the
            // RuntimeException catch.
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Errors from release are swallowed so that they cannot replace the result.
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static int getMaxMediaWidth(List<ViAlbumFile> files) {
        // Starting at 0 means an empty list gives 0.
        int max = 0;
        for (ViAlbumFile file : files) {
            max = Math.max(max, file.getWidth());
        }
        return max;
    }

    public static int getMaxMediaHeight(List<ViAlbumFile> files) {
        int max = 0;
        for (ViAlbumFile file : files) {
            max = Math.max(max, file.getHeight());
        }
        return max;
    }
}
