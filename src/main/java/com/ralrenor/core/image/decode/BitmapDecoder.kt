package com.ralrenor.core.image.decode

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.logging.Logger
import com.ralrenor.domain.model.ImageError
import com.ralrenor.domain.model.ImageInfo
import javax.inject.Inject

/**
 * Decodes sources into [Bitmap]s with bounded memory.
 *
 *  - Subsampled decode with a power-of-two `inSampleSize`.
 *  - Pixel budget enforcement via [DecodePlanner] + [MemoryBudget].
 *  - The image's orientation and mirroring are applied after decoding.
 *  - OOM during decode escalates sample size rather than crashing.
 */
class BitmapDecoder @Inject constructor(
    private val contentResolver: ContentResolver,
    private val budget: MemoryBudget,
    private val logger: Logger,
) {

    /**
     * Decodes [info] for an output that will ultimately be [requiredWidth] x
     * [requiredHeight] *after* the operation pipeline, before encoding.
     *
     * Pass the pipeline's resize target here so the decoder does not allocate a
     * full-resolution ARGB_8888 bitmap (width * height * 4 bytes) only to scale
     * it down straight after.
     *
     * A null requirement decodes at full size, limited only by the memory budget.
     */
    fun decode(
        info: ImageInfo,
        requiredWidth: Int? = null,
        requiredHeight: Int? = null,
    ): AppResult<DecodedBitmap> {
        // A 90/270 degree orientation swaps the axes; plan in the stored
        // (unrotated) layout, with the requirement swapped to match.
        val swapped = info.orientationDegrees == 90 || info.orientationDegrees == 270
        // Swapping gives back the stored size, e.g. a 3000x4000 image with orientation 90 is
        // planned as 4000x3000.
        val sourceW = if (swapped) info.height else info.width
        val sourceH = if (swapped) info.width else info.height

        // A requirement of 800x600 becomes 600x800 in the stored layout.
        val targetW = if (swapped) requiredHeight else requiredWidth
        val targetH = if (swapped) requiredWidth else requiredHeight

        var plan = DecodePlanner.plan(sourceW, sourceH, targetW, targetH, budget)
        var attempts = 0

        while (true) {
            try {
                // Each attempt opens a new stream, so a retry reads the source from the start. A
                // missing stream and an undecodable one both end as CorruptFile.
                val bitmap = decodeAt(info, plan.inSampleSize)
                    ?: return AppResult.Failure(ImageError.CorruptFile)

                // Still inside the try, so an OOM while allocating the rotated copy also retries
                // at a larger divisor.
                val oriented = applyOrientation(bitmap, info)
                return AppResult.Success(
                    DecodedBitmap(
                        bitmap = oriented,
                        sampleSize = plan.inSampleSize,
                        downsampled = plan.inSampleSize > 1,
                        cappedByMemory = plan.cappedByMemory,
                    )
                )
            } catch (oom: OutOfMemoryError) {
                // Starting at sample 1, attempts run at 1, 2, 4 and 8; a fourth OOM returns
                // OutOfMemory.
                attempts += 1
                // Each retry doubles the divisor, up to MAX_OOM_RETRIES times.
                if (attempts > MAX_OOM_RETRIES) {
                    logger.e(TAG, "gave up after $attempts out-of-memory attempts", oom)
                    return AppResult.Failure(ImageError.OutOfMemory)
                }
                val next = plan.inSampleSize * 2
                logger.w(TAG, "out of memory at sample ${plan.inSampleSize}, retrying at $next")
                // Expected sizes stay in the stored layout. The plan is marked capped because
                // memory, not the request, now sets the divisor.
                plan = plan.copy(
                    inSampleSize = next,
                    expectedWidth = (sourceW / next).coerceAtLeast(1),
                    expectedHeight = (sourceH / next).coerceAtLeast(1),
                    cappedByMemory = true,
                )
            } catch (security: SecurityException) {
                // The source can no longer be read; report it apart from a corrupt file.
                return AppResult.Failure(ImageError.PermissionDenied)
            } catch (t: Exception) {
                // SecurityException is caught above so it is not reported as Unknown. Other
                // exceptions end without a retry.
                logger.w(TAG, "decode failed", t)
                return AppResult.Failure(ImageError.Unknown(t))
            }
        }
    }

    private fun decodeAt(info: ImageInfo, sampleSize: Int): Bitmap? {
        return contentResolver.openInputStream(info.uri)?.buffered()?.use { stream ->
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
                inPreferredConfig = Bitmap.Config.ARGB_8888
                // No density scaling; the size is controlled by inSampleSize alone.
                inScaled = false
            }
            BitmapFactory.decodeStream(stream, null, options)
        }
    }

    private fun applyOrientation(source: Bitmap, info: ImageInfo): Bitmap {
        if (info.orientationDegrees == 0 && !info.mirrored) return source

        val matrix = Matrix().apply {
            // Rotation is applied before the horizontal flip; at 90 or 270 degrees the reverse
            // order gives the opposite image.
            if (info.orientationDegrees != 0) postRotate(info.orientationDegrees.toFloat())
            if (info.mirrored) postScale(-1f, 1f)
        }
        val rotated = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        // Recycle only when a new bitmap was made, so the returned one is never recycled.
        if (rotated != source) source.recycle()
        return rotated
    }

    private companion object {
        const val TAG = "Decoder"
        const val MAX_OOM_RETRIES = 3
    }
}
