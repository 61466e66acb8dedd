// Robolectric host: in a test that draws with native graphics, the simulated camera and the EGL
// stand-in still post their frames as under Robolectric's own graphics: a Surface made from a
// SurfaceTexture calls the texture's frame listener for each frame posted (native graphics gives
// it no buffer queue), and an ImageReader's Surface hands it an image (Robolectric's own reader).
// Other Surfaces, such as a window's, stay native.
package host.camera

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.ImageReader
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.GraphicsShadowPicker
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowNativeSurface
import org.robolectric.shadows.ShadowSurface
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.lang.ref.WeakReference

@Implements(value = Surface::class, shadowPicker = ShadowTextureSurface.Picker::class)
class ShadowTextureSurface : ShadowNativeSurface() {
    @RealObject private lateinit var surface: Surface
    private var texture: SurfaceTexture? = null
    @Volatile private var released = false

    @Implementation
    protected fun __constructor__(texture: SurfaceTexture) {
        this.texture = texture
        Shadow.invokeConstructor(Surface::class.java, surface, ClassParameter.from(SurfaceTexture::class.java, texture))
    }

    @Implementation
    protected fun lockCanvas(dirty: Rect?): Canvas {
        if (texture == null) return reflector(SurfaceReflector::class.java, surface).lockCanvas(dirty)
        check(!released) { "Surface has already been released." }
        // A canvas with no bitmap: what is drawn never reaches the texture.
        return Canvas()
    }

    @Implementation
    override fun unlockCanvasAndPost(canvas: Canvas) {
        val texture = texture ?: return super.unlockCanvasAndPost(canvas)
        check(!released) { "Surface has already been released." }
        // Only the frame listener is told, and no image data is queued, unlike a real buffer
        // queue.
        ReflectionHelpers.callStaticMethod<Unit>(SurfaceTexture::class.java, "postEventFromNative", ClassParameter.from(WeakReference::class.java, WeakReference(texture)))
    }

    @Implementation
    protected fun isValid(): Boolean = if (texture == null) reflector(SurfaceReflector::class.java, surface).isValid() else !released

    @Implementation
    override fun release() {
        released = true
        super.release()
    }

    class Picker : GraphicsShadowPicker<Any>(ShadowSurface::class.java, ShadowTextureSurface::class.java)

    @ForType(Surface::class)
    interface SurfaceReflector {
        @Direct fun lockCanvas(dirty: Rect?): Canvas
        @Direct fun isValid(): Boolean
    }
}

@Implements(ImageReader::class)
class ShadowLegacyImageReader : ShadowImageReader()
