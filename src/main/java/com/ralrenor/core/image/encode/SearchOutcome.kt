package com.ralrenor.core.image.encode

import com.ralrenor.domain.model.TargetSuggestion

/**
 * What [TargetSizeSearch] found. "The target did not fit" is an ordinary outcome
 * here, not a failure.
 */
sealed interface SearchOutcome {

    /** A fit. [measuredBytes] is the measured encoded size. */
    data class Success(
        val quality: Int,
        val width: Int,
        val height: Int,
        val measuredBytes: Long,
        val rounds: Int,
        val encodes: Int,
        val dimensionsReduced: Boolean,
    ) : SearchOutcome

    /**
     * The search stopped without fitting. [closestBytes] is the size reached at
     * the reported dimensions and quality.
     */
    data class Unreachable(
        val closestBytes: Long,
        val width: Int,
        val height: Int,
        val quality: Int,
        val suggestion: TargetSuggestion,
        val encodes: Int,
        val dimensionsReduced: Boolean,
    ) : SearchOutcome

    /** The encoder refused to produce output at all. */
    data object EncoderFailed : SearchOutcome
}
