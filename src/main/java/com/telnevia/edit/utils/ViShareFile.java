/*
 * Looks the path up first as an image, then as a video, and sends the content URI found through a
 * chooser with the matching MIME type.
 */
package com.telnevia.edit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a media file to another app through the system chooser.
 */
public class ViShareFile {
    public static void shareImage(Context context, String path) {
        Uri uri = ViFileInfo.getImageContentUri(context, path);
        String type = "image/*";
        if (uri == null) {
            uri = ViFileInfo.getVideoContentUri(context, path);
            type = "video/*";
        }
        if (uri == null) {
            // A path found in neither table leads to a silent return.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
