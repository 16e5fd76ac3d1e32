// Stand-in for ML Kit's subject segmentation (com.google.mlkit:segmentation-subject), whose
// library is Android native code that can't run here. Plain: the pixels close to the image's
// border colour (the mean of its edge pixels) are the background, the rest is the subject.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import kotlin.math.abs

/**
 * Hands out subject segmenters.
 */
object SubjectSegmentation {
    @JvmStatic
    fun getClient(options: SubjectSegmenterOptions): SubjectSegmenter = SubjectSegmenter(options)
}

/**
 * What the segmenter returns; the foreground bitmap only when it was enabled.
 */
class SubjectSegmenterOptions private constructor(internal val foregroundBitmap: Boolean) {

    class Builder {
        private var foregroundBitmap = false

        fun enableForegroundBitmap() = apply { foregroundBitmap = true }

        fun build() = SubjectSegmenterOptions(foregroundBitmap)
    }
}

/**
 * [foregroundBitmap] is the image with its background transparent, null when no subject remains
 * or the foreground bitmap was not enabled.
 */
class SubjectSegmentationResult internal constructor(val foregroundBitmap: Bitmap?)

/**
 * Cuts the subject out of an image.
 */
class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) {

    fun process(image: InputImage): Task<SubjectSegmentationResult> =
        try {
            Tasks.forResult(SubjectSegmentationResult(if (options.foregroundBitmap) foreground(image.bitmap) else null))
        } catch (cause: Exception) {
            Tasks.forException(cause)
        }

    /** Nothing is held between calls. */
    fun close() = Unit

    private fun foreground(source: Bitmap): Bitmap? {
        val width = source.width
        val height = source.height
        val pixels = IntArray(width * height).also { source.getPixels(it, 0, width, 0, 0, width, height) }
        val edge = (0 until width).flatMap { listOf(it, (height - 1) * width + it) } +
            (0 until height).flatMap { listOf(it * width, it * width + width - 1) }
        val border = CHANNELS.map { shift -> edge.sumOf { (pixels[it] shr shift) and 0xFF } / edge.size }
        var kept = 0
        for (i in pixels.indices) {
            val background = CHANNELS.indices.all { c -> abs(((pixels[i] shr CHANNELS[c]) and 0xFF) - border[c]) <= TOLERANCE }
            if (background) pixels[i] = Color.TRANSPARENT else kept++
        }
        return if (kept == 0) null else Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private companion object {
        /** Bit offsets of red, green and blue in an ARGB pixel. */
        val CHANNELS = listOf(16, 8, 0)

        /** Largest difference per channel from the border colour that still counts as background. */
        const val TOLERANCE = 48
    }
}
