/*
 * Reads albums in the background. doInBackground calls scan for each requested table, and scan
 * turns each cursor row into a ViAlbumFile and adds it to the folder keyed by its bucket name.
 * onPostExecute passes the folder list to the callback unless the activity is finishing. Folders
 * keep first-seen order in a LinkedHashMap shared by both scans.
 */
package com.telnevia.edit.model.album;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans the media store off the main thread for images (type 0), videos (type 1) or both (2),
 * grouped into folders by their bucket, and hands the folders to the callback on the main thread.
 */
public class ViMediaReadTask extends AsyncTask<Void, Void, ArrayList<ViAlbumFolder>> {

    public interface Callback {
        void onScanCallback(ArrayList<ViAlbumFolder> albumFolders);
    }

    private final Activity mActivity;
    private final int mType;
    private final Callback mCallback;

    public ViMediaReadTask(Activity activity, int type, Callback callback) {
        mActivity = activity;
        mType = type;
        mCallback = callback;
    }

    @Override
    protected ArrayList<ViAlbumFolder> doInBackground(Void... voids) {
        Map<String, ViAlbumFolder> folders = new LinkedHashMap<>();
        // Any type but 1 scans images and any type but 0 scans videos, so 2, or any other value,
        // scans both.
        if (mType != 1) {
            scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ViAlbumFile.TYPE_IMAGE, folders);
        }
        if (mType != 0) {
            scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ViAlbumFile.TYPE_VIDEO, folders);
        }
        // Image buckets come first, then buckets that hold only videos; inside a folder, images
        // come before videos, each newest first.
        return new ArrayList<>(folders.values());
    }

    private void scan(Uri table, int mediaType, Map<String, ViAlbumFolder> folders) {
        // The cursor reads below use these positions, so this column order must not change.
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION};
        // try-with-resources closes the cursor; a null cursor is allowed here and skipped below.
        try (Cursor cursor = mActivity.getContentResolver().query(table, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                ViAlbumFile file = new ViAlbumFile();
                file.setPath(cursor.getString(0));
                // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds.
                file.setAddDate(cursor.getLong(1) * 1000);
                file.setMediaType(mediaType);
                file.setWidth(cursor.getInt(3));
                file.setHeight(cursor.getInt(4));
                // Converts milliseconds to whole seconds, truncated, e.g. 2999 gives 2.
                file.setDuration(cursor.getLong(5) / 1000);
                String bucket = cursor.getString(2);
                // A missing bucket name becomes a null key, which LinkedHashMap accepts, so all
                // such files share one folder named null.
                ViAlbumFolder folder = folders.get(bucket);
                if (folder == null) {
                    folder = new ViAlbumFolder();
                    folder.setName(bucket);
                    folders.put(bucket, folder);
                }
                folder.addAlbumFile(file);
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ViAlbumFolder> albumFolders) {
        // The callback is skipped when the activity is finishing, so no result reaches a closing
        // screen.
        if (mCallback != null && !mActivity.isFinishing()) {
            mCallback.onScanCallback(albumFolders);
        }
    }
}
