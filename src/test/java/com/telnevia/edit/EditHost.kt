/*
 * Shared fixtures for the edit tests. They register the fake media store provider and create dated
 * files under external storage, with optional duration and size metadata for the shadow metadata
 * retriever. They also pump the main looper until a condition holds, and find a view by its exact
 * text. Tests call mediaStore and create files before building an activity, so its scan finds
 * them.
 */
package com.telnevia.edit

import android.media.MediaMetadataRetriever
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.media.MediaStoreProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.Calendar

/** The host the edit tests share: media files in external storage, the media store, waiting. */
object EditHost {
    fun mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    }

    /** A file (a real JPEG for .jpg) in DCIM/Camera (or the folder) made on the day and hour of January 2020; a length in ms for media. */
    fun file(name: String, day: Int = 10, hour: Int = 12, lengthMs: Long = 0, folder: String = "DCIM/Camera"): File {
        // The folder is created first, so the file can be written in fresh test storage.
        val f = File(File(Environment.getExternalStorageDirectory(), folder).apply { mkdirs() }, name)
        // A .jpg gets a real 16x9 JPEG written with ImageIO; any other name gets three bytes.
        if (name.endsWith(".jpg")) javax.imageio.ImageIO.write(java.awt.image.BufferedImage(16, 9, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f)
        else f.writeBytes(byteArrayOf(1, 2, 3))
        // Calendar.set leaves the milliseconds field alone, so the modified time keeps the current
        // milliseconds rather than landing on a whole second.
        val c = Calendar.getInstance()
        c.set(2020, Calendar.JANUARY, day, hour, 0, 0)
        f.setLastModified(c.timeInMillis)
        // Duration, width and height are registered only for a positive length, so photos get no
        // media metadata.
        if (lengthMs > 0) {
            val source = DataSource.toDataSource(f.path)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, lengthMs.toString())
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080")
        }
        return f
    }

    fun waitFor(what: String, done: () -> Boolean) {
        // Up to 250 rounds of looper idle plus a 20 ms sleep, about 5 seconds, before failing with
        // the label.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /**
     * Depth-first over the view tree; returns the first TextView whose whole text equals the given
     * string, or null if none does.
     */
    fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }
}
