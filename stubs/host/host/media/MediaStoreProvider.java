// Stand-in for Android's media store (the "media" content provider of the host), which
// Robolectric does not have: it lists the image, video and audio files found under the external
// storage folder (where the app writes), reading their size, length and dates from the files
// themselves, and deletes a file's row by deleting the file. Registered by the start entry and the
// tests with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Each query and delete rescans the external storage tree through files(), keeping files whose
 * extension belongs to the table named in the uri path. Query then sorts them and reads each
 * file's dimensions and duration, and delete removes each picked file and counts the successes.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mov", "mkv");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID, "album_art"};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static List<String> kind(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (path.contains("/images/")) {
            return IMAGES;
        } else if (path.contains("/video/")) {
            return VIDEOS;
        } else if (path.contains("/audio/")) {
            return AUDIO;
        }
        return Collections.emptyList();
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    private static void collect(File dir, List<String> extensions, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, extensions, out);
            } else if (extensions.contains(extension(child))) {
                out.add(child);
            }
        }
    }

    private static long id(File file) {
        // The id is the path's hash with the sign bit cleared, unlike the real media store, whose
        // _ID is a stored row number, so renaming a file changes its id here.
        return file.getAbsolutePath().hashCode() & 0x7fffffffL;
    }

    /** The files of the uri's table that the uri's id or a "_data=?" selection picks. */
    private static List<File> files(Uri uri, String selection, String[] selectionArgs) {
        List<File> all = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), kind(uri), all);
        String last = uri.getLastPathSegment();
        List<File> picked = new ArrayList<>();
        for (File file : all) {
            if (last != null && last.matches("\\d+") && id(file) != Long.parseLong(last)) {
                continue;
            }
            // Only a selection starting with "_data=?" filters rows; any other selection matches
            // every file, unlike the real provider, which applies it as SQL.
            if (selection != null && selection.replace(" ", "").startsWith(MediaStore.MediaColumns.DATA + "=?")
                    && !file.getAbsolutePath().equals(selectionArgs[0])) {
                continue;
            }
            picked.add(file);
        }
        return picked;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = files(uri, selection, selectionArgs);
        // Any sort order not starting with "title" gives newest-modified first, whereas the real
        // provider applies the order as SQL.
        final boolean byTitle = sortOrder != null && sortOrder.startsWith("title");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return byTitle ? a.getName().compareTo(b.getName()) : Long.compare(b.lastModified(), a.lastModified());
            }
        });
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        for (File file : files) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            String ext = extension(file);
            int width = 0;
            int height = 0;
            long duration = 0;
            if (IMAGES.contains(ext)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                width = Math.max(0, options.outWidth);
                height = Math.max(0, options.outHeight);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    duration = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    width = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = (int) number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (RuntimeException ignored) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            String name = file.getName();
            row.add(MediaStore.MediaColumns._ID, id(file))
                    .add(MediaStore.MediaColumns.DATA, file.getAbsolutePath())
                    .add(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    .add(MediaStore.MediaColumns.TITLE, name.substring(0, name.lastIndexOf('.')))
                    .add(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000)
                    .add(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000)
                    .add(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName())
                    .add(MediaStore.MediaColumns.WIDTH, width)
                    .add(MediaStore.MediaColumns.HEIGHT, height)
                    .add(MediaStore.MediaColumns.DURATION, duration)
                    .add(MediaStore.MediaColumns.SIZE, file.length())
                    .add(MediaStore.MediaColumns.MIME_TYPE, (IMAGES.contains(ext) ? "image/" : VIDEOS.contains(ext) ? "video/" : "audio/") + ext)
                    .add(MediaStore.Audio.AudioColumns.IS_MUSIC, AUDIO.contains(ext) ? 1 : 0)
                    .add(MediaStore.Audio.AudioColumns.ARTIST, "<unknown>")
                    .add(MediaStore.Audio.AudioColumns.ALBUM, file.getParentFile().getName())
                    .add(MediaStore.Audio.AudioColumns.ALBUM_ID, 0)
                    .add("album_art", null);
        }
        return cursor;
    }

    private static long number(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File file : files(uri, selection, selectionArgs)) {
            if (file.delete()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
