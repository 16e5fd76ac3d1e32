package com.ralrenor.core.image.format

/**
 * The real format detected from an input's leading magic bytes.
 *
 * This is intentionally *not* [com.ralrenor.domain.model.ImageFormat]: detection also
 * surfaces formats beyond the ones the domain models (GIF, BMP, HEIF, AVIF).
 */
enum class SniffedFormat(
    /** Whether the app can decode this format. */
    val readable: Boolean,
) {
    /**
     * Every detected format is readable; only Unknown is not.
     */
    Jpeg(readable = true),
    Png(readable = true),
    WebP(readable = true),
    Gif(readable = true),
    Bmp(readable = true),

    /** HEIF/HEIC. */
    Heif(readable = true),

    /** AVIF. */
    Avif(readable = true),

    /** Not a recognized image container at the start of the file. */
    Unknown(readable = false),
}
