package com.ralrenor.domain.model

/**
 * Advice attached to a result when a size target cannot be met.
 */
enum class TargetSuggestion {
    /** Shrink the output dimensions, or accept a larger file. */
    ReduceDimensionsOrRaiseLimit,

    /** The limit is too small to reach. */
    TargetTooSmall,
}
