package com.ralrenor.core.storage

import com.ralrenor.domain.model.ImageFormat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds human, meaningful filenames for saved/shared outputs:
 *
 * ```
 * convert_20260524_153210.webp              // from the tool label only
 * vacation_watermark_20260524_153210.png    // derived from the source filename
 * vacation_watermark_20260524_153210_2.png  // on collision
 * ```
 *
 * Names are kept OS-safe (no `/ \ : * ? " < > |` or other path/shell-hostile characters) and
 * the stem is length-bounded.
 */
object FilenameGenerator {

    private const val TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss"
    private const val MAX_STEM_LENGTH = 48
    private const val FALLBACK_STEM = "image"

    /**
     * A name for an image that has no meaningful source file. `<toolLabel>_<timestamp>.<ext>`
     * e.g. `convert_20260524_153210.webp`.
     */
    fun forTool(toolLabel: String, format: ImageFormat, at: Date = Date()): String {
        val stem = sanitizeStem(toolLabel)
        return "${stem}_${timestamp(at)}.${format.extension}"
    }

    /**
     * A name derived from the picked [sourceName] plus a [toolLabel] and a timestamp, e.g.
     * `vacation_watermark_20260524_153210.png`. When the source has no usable name this degrades
     * to the tool-only form, so it is always safe to call.
     */
    fun fromSource(
        sourceName: String?,
        toolLabel: String,
        format: ImageFormat,
        at: Date = Date()
    ): String {
        val base = sourceName
            ?.substringBeforeLast('.') // drop the original extension; we add the output one
            .orEmpty()
        val cleanBase = sanitizeStem(base)
        // A source that sanitizes to the fallback stem, such as a null or all-punctuation name,
        // adds no prefix, so the result is the tool-only form rather than image_convert_….
        val head = if (cleanBase.isNotEmpty() && cleanBase != FALLBACK_STEM) "${cleanBase}_" else ""
        return "$head${sanitizeStem(toolLabel)}_${timestamp(at)}.${format.extension}"
    }

    /**
     * Appends a numeric suffix before the extension on a collision, e.g.
     * `convert_20260524_153210.jpg` -> `convert_20260524_153210_2.jpg` -> `_3` ...
     */
    fun withSuffix(name: String, index: Int): String {
        // Index 1 or below returns the name unchanged, so the first attempt has no suffix.
        if (index <= 1) return name
        val dot = name.lastIndexOf('.')
        // With no dot, or only a leading one, the suffix goes at the end, so ".hidden" with index
        // 2 gives ".hidden_2".
        return if (dot <= 0) "${name}_$index" else "${name.substring(0, dot)}_$index${name.substring(dot)}"
    }

    /**
     * A new formatter on each call avoids sharing SimpleDateFormat across threads, and Locale.US
     * keeps the digits ASCII.
     */
    private fun timestamp(at: Date): String =
        SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).format(at)

    /** OS-safe, length-bounded filename stem. Strips path chars and unsafe punctuation. */
    private fun sanitizeStem(raw: String): String {
        // Path separators are stripped before the unsafe-character replacement, which would
        // otherwise turn them into underscores. For example, "dir/my photo" becomes "my_photo".
        val cleaned = raw
            .substringAfterLast('/')   // drop any path
            .substringAfterLast('\\')
            .replace(UNSAFE, "_")
            .trim('_', '.', ' ')        // avoid leading/trailing separators & hidden files
            .take(MAX_STEM_LENGTH)
        return cleaned.ifEmpty { FALLBACK_STEM }
    }

    // Anything that is not a letter, digit, dot, dash or underscore is not allowed in a filename.
    private val UNSAFE = Regex("[^A-Za-z0-9._-]")
}
