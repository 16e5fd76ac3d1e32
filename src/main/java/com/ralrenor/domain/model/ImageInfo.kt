/*
 * Holds measured properties of one image and derives size, format and shape values from them.
 */
package com.ralrenor.domain.model

import android.net.Uri

data class ImageInfo(
    val uri: Uri,
    val width: Int,
    val height: Int,
    val sizeBytes: Long,
    val mimeType: String?,
    val hasAlpha: Boolean,
    val orientationDegrees: Int,
    val dpi: Int?,
    val mirrored: Boolean = false,
) {
    /**
     * Multiplies as Long so large dimensions don't overflow Int; 4000x3000 gives 12.0.
     */
    val megapixels: Double get() = (width.toLong() * height).toDouble() / 1_000_000.0
    val outputFormat: ImageFormat? get() = ImageFormat.fromMimeType(mimeType)
    val aspectRatio: Float get() = if (height == 0) 1f else width.toFloat() / height.toFloat()
}
