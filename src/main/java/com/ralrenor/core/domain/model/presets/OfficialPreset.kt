package com.ralrenor.core.domain.model.presets

import com.ralrenor.domain.model.ImageFormat

/**
 * Every size, dimension, dpi and byte bound is optional and stays null unless the preset sets it.
 */
data class OfficialPreset(
    val id: String,
    val organization: String,
    val purpose: String,
    val widthPxMin: Int? = null,
    val widthPxMax: Int? = null,
    val heightPxMin: Int? = null,
    val heightPxMax: Int? = null,
    val widthMm: Double? = null,
    val heightMm: Double? = null,
    val dpiMin: Int? = null,
    val dpiMax: Int? = null,
    val minBytes: Long? = null,
    val maxBytes: Long? = null,
    val outputFormat: ImageFormat = ImageFormat.JPEG,
    val background: BackgroundRequirement = BackgroundRequirement.NONE,
    val sourceVersion: String? = null,
    val lastVerified: String? = null,
    val verificationRequired: Boolean = false
) {
    /**
     * An empty purpose yields the organization alone, dropping the " - " separator.
     */
    val displayName: String
        get() = if (purpose.isNotEmpty()) "${organization} - ${purpose}" else organization
}
