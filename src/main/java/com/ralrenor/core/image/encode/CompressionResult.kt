package com.ralrenor.core.image.encode

import com.ralrenor.domain.model.TargetSuggestion
import java.io.File

/**
 * Carries one compression outcome: output file and size, final dimensions and quality, and whether
 * dimensions shrank or the target was met.
 */
data class CompressionResult(
    val file: File,
    val outputBytes: Long,
    val width: Int,
    val height: Int,
    val quality: Int,
    val dimensionsReduced: Boolean,
    val targetMet: Boolean,
    val suggestion: TargetSuggestion? = null,
)
