// Stand-in for the snail commons library's image functions (not served by any registry).
package com.snail.commons.utils

import android.graphics.Bitmap

/** The bitmap scaled to the given size. */
fun zoom(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    return Bitmap.createScaledBitmap(bitmap, width, height, true)
}
