/*
 * Describes an output specification as optional pixel ranges, physical size in millimetres, DPI
 * and file-size limits, plus output format and background, defaulting to JPEG with no background
 * rule.
 */
package com.ralrenor.core.domain.model.presets

import com.ralrenor.domain.model.ImageFormat

/**
 * Every bound is nullable and defaults to null, so a preset carries only the limits it sets;
 * verificationRequired defaults to false.
 */
data class OfficialPreset(
    val id: String,
    val name: String,
    val label: String,
    val widthPxMin: Int? = null,
    val widthPxMax: Int? = null,
    val heightPxMin: Int? = null,
    val heightPxMax: Int? = null,
    val widthMm: Double? = null,
    val heightMm: Double? = null,
    val xDpi: Int? = null,
    val yDpi: Int? = null,
    val minFileSizeBytes: Long? = null,
    val maxFileSizeBytes: Long? = null,
    val outputFormat: ImageFormat = ImageFormat.JPEG,
    val background: BackgroundRequirement = BackgroundRequirement.NONE,
    val sourceVersion: String? = null,
    val lastVerified: String? = null,
    val verificationRequired: Boolean = false
) {
    /**
     * An empty label yields the name alone, dropping the " - " separator.
     */
    val displayName: String
        get() = if (label.isNotEmpty()) "${name} - ${label}" else name
}
