package com.ralrenor.domain.model

import com.ralrenor.core.common.Formatters
import java.io.File

/**
 * Result of a single processing run.
 */
data class ProcessedOutput(
    val file: File,
    val sizeBytes: Long,
    val width: Int,
    val height: Int,
    val format: ImageFormat,
    val dpi: Int?,
    val quality: Int?,
    val sourceInfo: ImageInfo,
    /** True when the requested target was met; defaults to true. */
    val targetMet: Boolean = true,
    val targetBytes: Long? = null,
    val suggestion: TargetSuggestion? = null,
) {
    /**
     * Computed from the source size and this output's size each time it is read, never stored.
     */
    val reductionPercent: Int? get() = Formatters.reductionPercent(sourceInfo.sizeBytes, sizeBytes)
}
