// Stand-in for the snail commons library's FileDownloadHelper (not served by any registry):
// downloads a file through Android's DownloadManager and reports its status and progress.
package com.snail.commons.entity;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Deletes any file at the save path, then enqueues the request on start. It polls the download's
 * row every 500 ms on the main thread, reporting progress and any change of status. Polling stops
 * at success or failure, and a missing row counts as failure.
 */
public class FileDownloadHelper {
    private static final long POLL_MILLIS = 500;
    private final DownloadManager manager;
    private final DownloadManager.Request request;
    private final DownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long id;
    private int lastStatus = -1;

    public interface DownloadListener {
        /** @param status one of DownloadManager's STATUS_ values */
        void onStateChange(int status);

        void onProgress(int downloaded, int total);
    }

    public FileDownloadHelper(Context context, String mimeType, String url, String title, String savePath, DownloadListener listener) {
        this.manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.listener = listener;
        File file = new File(savePath);
        file.delete();
        request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setTitle(title);
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }

    public void start() {
        id = manager.enqueue(request);
        handler.post(poll);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            int status = DownloadManager.STATUS_FAILED;
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                if (cursor != null && cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    int downloaded = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (listener != null) listener.onProgress(downloaded, total);
                }
            }
            if (status != lastStatus) {
                lastStatus = status;
                if (listener != null) listener.onStateChange(status);
            }
            if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                handler.postDelayed(this, POLL_MILLIS);
            }
        }
    };
}
