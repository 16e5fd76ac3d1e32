package com.ralrenor.core.image.decode

import android.graphics.Bitmap

/**
 * A decoded bitmap plus the metadata callers need to make sense of it.
 */
data class DecodedBitmap(
    val bitmap: Bitmap,
    /** Actual power-of-two divisor used (1 = no subsampling). */
    val sampleSize: Int,
    /** True when [sampleSize] > 1, i.e. the image was decoded below full resolution. */
    val downsampled: Boolean,
    /** True when memory limits (not the caller's request) forced the size. */
    val cappedByMemory: Boolean,
)
