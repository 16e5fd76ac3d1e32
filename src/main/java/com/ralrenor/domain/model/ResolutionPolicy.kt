package com.ralrenor.domain.model

/**
 * What to give up first when a target size is unreachable at the requested dimensions.
 */
enum class ResolutionPolicy(
    /** The lowest quality this policy is willing to drop to. */
    val qualityFloor: Int,
) {
    /**
     * Floors do not follow declaration order: they are 40, 30, then 70.
     */
    Balanced(40),

    /** Keep the requested dimensions. */
    Preserve(30),

    /** Reach small files by shrinking dimensions first. */
    PreferSmallDimensions(70),
}
