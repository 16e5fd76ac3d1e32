/*
 * Lists the output encodings with MIME type, extension and capability flags, and maps a MIME
 * string back to an entry.
 */
package com.ralrenor.domain.model

enum class ImageFormat(
    val mimeType: String,
    val extension: String,
    val supportsAlpha: Boolean,
    val respectsQuality: Boolean,
    val supportsDpiMetadata: Boolean,
) {
    JPEG("image/jpeg", "jpg", supportsAlpha = false, respectsQuality = true, supportsDpiMetadata = true),
    PNG("image/png", "png", supportsAlpha = true, respectsQuality = false, supportsDpiMetadata = true),
    WEBP("image/webp", "webp", supportsAlpha = true, respectsQuality = true, supportsDpiMetadata = false);

    companion object {
        val selectable = listOf(JPEG, PNG, WEBP)
        /**
         * Lowercases and trims first, so " IMAGE/JPG" gives JPEG; null or unknown types give null.
         */
        fun fromMimeType(mimeType: String?): ImageFormat? = when (mimeType?.lowercase()?.trim()) {
            "image/jpeg", "image/jpg" -> JPEG
            "image/png" -> PNG
            "image/webp" -> WEBP
            else -> null
        }
    }
}
