// Robolectric host: the images an ImageReader gets from the simulated camera or the host's EGL
// swap hold a plain grey frame of the reader's size: a JPEG (written with the JDK's ImageIO) for a
// JPEG reader, RGBA pixels otherwise. Robolectric's image shadow has no planes.
package host.camera

import android.graphics.ImageFormat
import android.media.Image
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowImageReader
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import javax.imageio.ImageIO

@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class ShadowSimulatedImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject private lateinit var image: Image
    private var planes: Array<Image.Plane>? = null

    @Implementation
    protected fun getPlanes(): Array<Image.Plane> = planes ?: arrayOf(plane()).also { planes = it }

    private fun plane(): Image.Plane {
        val width = image.width
        val height = image.height
        val pixelStride = if (image.format == ImageFormat.JPEG) 0 else 4
        val bytes = if (image.format == ImageFormat.JPEG) {
            val grey = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            grey.createGraphics().apply { color = java.awt.Color.GRAY; fillRect(0, 0, width, height) }
            ByteArrayOutputStream().also { ImageIO.write(grey, "jpg", it) }.toByteArray()
        } else {
            ByteArray(width * height * 4) { if (it % 4 == 3) -1 else 0x80.toByte() }
        }
        return object : Image.Plane() {
            private val buffer = ByteBuffer.wrap(bytes)
            override fun getBuffer() = buffer
            override fun getPixelStride() = pixelStride
            override fun getRowStride() = width * pixelStride
        }
    }
}
