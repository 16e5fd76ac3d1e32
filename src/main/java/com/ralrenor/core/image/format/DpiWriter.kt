package com.ralrenor.core.image.format

import androidx.exifinterface.media.ExifInterface
import com.ralrenor.domain.model.ImageFormat
import java.io.File
import javax.inject.Inject

/**
 * Embeds (and reads back) DPI metadata.
 *
 *  - **JPEG** — EXIF resolution (`XResolution`/`YResolution` + `ResolutionUnit`).
 *  - **PNG** — the standard `pHYs` chunk ([PngMetadata]).
 *  - **WebP** — no standard field; nothing is written or read.
 *
 * Every operation is best-effort: failures yield `false`/`null` instead of throwing.
 */
class DpiWriter @Inject constructor() {

    /**
     * Embed [dpi] into [file]. Returns whether metadata was actually written —
     * `false` for unsupported formats, non-positive DPI, or malformed inputs.
     */
    fun write(file: File, format: ImageFormat, dpi: Int): Boolean {
        // Unsupported formats and zero or negative DPI are rejected here, so the branches below
        // only ever see a positive value.
        if (!format.supportsDpiMetadata || dpi <= 0) return false
        return when (format) {
            ImageFormat.JPEG -> writeJpegDpi(file, dpi)
            ImageFormat.PNG -> PngMetadata.writeDpi(file, dpi)
            ImageFormat.WEBP -> false // no standard DPI field for WebP
        }
    }

    /**
     * Reads the DPI metadata embedded in [file], or null when the format carries
     * none or nothing was found (WebP always null).
     */
    fun read(file: File, format: ImageFormat): Int? =
        when (format) {
            ImageFormat.JPEG -> readJpegDpi(file)
            ImageFormat.PNG -> PngMetadata.readDpi(file)
            ImageFormat.WEBP -> null
        }

    private fun writeJpegDpi(file: File, dpi: Int): Boolean = runCatching {
        val exif = ExifInterface(file.absolutePath)
        val value = dpi.toString()
        // EXIF resolutions are rationals, so 300 DPI is stored as "300/1".
        exif.setAttribute(ExifInterface.TAG_X_RESOLUTION, "$value/1")
        exif.setAttribute(ExifInterface.TAG_Y_RESOLUTION, "$value/1")
        exif.setAttribute(ExifInterface.TAG_RESOLUTION_UNIT, RESOLUTION_UNIT_INCHES.toString())
        exif.saveAttributes()
        true
    }.getOrDefault(false)

    private fun readJpegDpi(file: File): Int? = runCatching {
        val exif = ExifInterface(file.absolutePath)
        // A missing ResolutionUnit is treated as inches.
        val unit = exif.getAttributeInt(ExifInterface.TAG_RESOLUTION_UNIT, RESOLUTION_UNIT_INCHES)
        // Only the X resolution is read; square pixels are assumed.
        val resolution = parseRational(exif.getAttribute(ExifInterface.TAG_X_RESOLUTION)) ?: return null
        val dpi = when (unit) {
            RESOLUTION_UNIT_INCHES -> resolution.toInt()
            // Per-centimetre values are scaled to inches and truncated, e.g. 118 × 2.54 = 299.72 →
            // 299.
            RESOLUTION_UNIT_CENTIMETRES -> (resolution * 2.54).toInt()
            else -> null // aspect-ratio-only — not a resolution
        }
        // Zero or negative resolutions come back as null rather than a DPI.
        dpi?.takeIf { it > 0 }
    }.getOrNull()

    /** Parses an EXIF rational token ("300/1" or "300"), or null when malformed. */
    private fun parseRational(value: String?): Double? {
        if (value.isNullOrBlank()) return null
        val parts = value.split('/')
        return when (parts.size) {
            1 -> parts[0].trim().toDoubleOrNull()
            2 -> {
                val numerator = parts[0].trim().toDoubleOrNull() ?: return null
                val denominator = parts[1].trim().toDoubleOrNull() ?: return null
                // A zero denominator yields null instead of Infinity or NaN.
                if (denominator == 0.0) null else numerator / denominator
            }
            else -> null
        }
    }

    private companion object {
        // EXIF ResolutionUnit values: 1 = none, 2 = inches, 3 = centimetres.
        const val RESOLUTION_UNIT_INCHES = 2
        const val RESOLUTION_UNIT_CENTIMETRES = 3
    }
}
