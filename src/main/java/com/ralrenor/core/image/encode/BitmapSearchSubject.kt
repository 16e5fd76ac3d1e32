/*
 * Lets a size search measure encoded sizes of a bitmap and shrink it. Each effective resize swaps
 * in the new bitmap. Both calls run ensureActive first, so cancellation can stop the search
 * between steps. release recycles whichever bitmap is current.
 */
package com.ralrenor.core.image.encode

import android.graphics.Bitmap
import com.ralrenor.core.image.operation.BitmapOperations
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ImageOperation
import com.ralrenor.domain.model.ProcessingProgress

/** SearchSubject backed by a real bitmap; resize produces a new bitmap. */
internal class BitmapSearchSubject(
    initial: Bitmap,
    private val encoder: BitmapEncoder,
    private val format: ImageFormat,
    private val ensureActive: () -> Unit,
    private val onProgress: (ProcessingProgress) -> Unit,
) : SearchSubject {

    var bitmap: Bitmap = initial
        private set

    private var encodeCount = 0

    override val width: Int get() = bitmap.width
    override val height: Int get() = bitmap.height

    override fun measure(quality: Int): Long? {
        ensureActive()
        // Progress is encodeCount divided by 12 and capped at 0.85. The 6th measure reports 0.5,
        // and from the 11th on it stays at 0.85.
        encodeCount++
        onProgress(
            ProcessingProgress(
                ProcessingProgress.Stage.Searching,
                (encodeCount / EXPECTED_ENCODES).coerceAtMost(0.85f),
            ),
        )
        return encoder.measure(bitmap, format, quality)
    }

    override fun resize(width: Int, height: Int): Boolean {
        ensureActive()
        val result = BitmapOperations.apply(bitmap, ImageOperation.Resize(width, height, false))
        // An identical instance means the operation changed nothing, so false tells the caller the
        // size did not change.
        if (result === bitmap) return false
        bitmap = result
        return true
    }

    fun release() {
        if (!bitmap.isRecycled) bitmap.recycle()
    }

    private companion object {
        const val EXPECTED_ENCODES = 12f
    }
}
