// Stand-in for the snail commons library's file functions (not served by any registry).
package com.snail.commons.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/** Deletes everything inside this folder (or this file), keeping the folder itself. */
fun File.clear() {
    if (isDirectory) {
        listFiles()?.forEach { it.deleteRecursively() }
    } else {
        delete()
    }
}

/** The size in bytes of this file, or of all files below this folder. */
fun File.size(): Long {
    return if (isDirectory) listFiles()?.sumOf { it.size() } ?: 0 else length()
}

/** A content URI (through the app's FileProvider) from Android 7 on, a file URI before. */
fun File.toUri(context: Context): Uri {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", this)
    } else {
        Uri.fromFile(this)
    }
}

/** The file path behind a file or media content URI, or null. */
fun Context.getFileRealPath(uri: Uri): String? {
    if (uri.scheme == "file") return uri.path
    return contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
        if (it.moveToFirst()) it.getString(0) else null
    }
}
