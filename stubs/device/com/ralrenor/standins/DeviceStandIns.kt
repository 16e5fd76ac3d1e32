// The host's registration of the device's stand-ins under Robolectric: the gallery
// (GalleryProvider). The PDF writer (ShadowPdfDocument) is a shadow, so it is registered by
// configuration, not here (see its file).
package com.ralrenor.standins

import android.provider.MediaStore
import coil3.ImageLoader
import coil3.SingletonImageLoader
import kotlinx.coroutines.Dispatchers
import org.robolectric.Robolectric

/**
 * Call once per test (or start), before the app touches the gallery.
 */
object DeviceStandIns {
    @JvmStatic
    fun install() {
        Robolectric.setupContentProvider(GalleryProvider::class.java, MediaStore.AUTHORITY)
        // Robolectric's native graphics can abort the JVM when two threads start decoding at
        // once, so the host's image loader decodes one image at a time.
        SingletonImageLoader.setUnsafe { context ->
            ImageLoader.Builder(context).decoderCoroutineContext(Dispatchers.IO.limitedParallelism(1)).build()
        }
    }
}
