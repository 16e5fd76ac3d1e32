package com.ralrenor.core.image.decode

/**
 * Computes how much of an image should actually be decoded.
 *
 * Decoding a 48-megapixel camera shot into an `ARGB_8888` bitmap costs ~192 MB
 * before the pipeline does anything. Most conversions only need a fraction of
 * that, so this planner picks a power-of-two `inSampleSize` that keeps the
 * decoded bitmap within [MemoryBudget].
 *
 * The sample size is always a power of two, and any remaining exact-scale work
 * is left to [ImageOperation.Resize] later in the pipeline. This pass is strictly
 * about not allocating more than the budget.
 */
object DecodePlanner {

    /**
     * Largest power-of-two divisor that keeps the sampled source at least
     * [requestedWidth] x [requestedHeight]. Returns 1 for non-positive sizes.
     */
    fun computeInSampleSize(
        sourceWidth: Int,
        sourceHeight: Int,
        requestedWidth: Int,
        requestedHeight: Int,
    ): Int {
        if (sourceWidth <= 0 || sourceHeight <= 0) return 1
        if (requestedWidth <= 0 || requestedHeight <= 0) return 1

        // Both axes must stay at or above the request. E.g. 4000x3000 to 800x600: dividing by 4
        // gives 1000x750, and 8 would give 500 wide, so 4 is returned.
        var inSampleSize = 1

        // Keep dividing until the *source* itself is within ~2x of what we need.
        while (sourceWidth / (inSampleSize * 2) >= requestedWidth &&
            sourceHeight / (inSampleSize * 2) >= requestedHeight
        ) {
            inSampleSize *= 2
        }
        return inSampleSize
    }

    /**
     * Plans a decode for a [sourceWidth] x [sourceHeight] image, optionally aimed
     * at a known post-pipeline size so we never decode more resolution than the
     * pipeline will keep.
     */
    fun plan(
        sourceWidth: Int,
        sourceHeight: Int,
        requiredWidth: Int?,
        requiredHeight: Int?,
        budget: MemoryBudget,
    ): DecodePlan {
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            // Non-positive sizes skip the budget check and pass through as the expected sizes.
            return DecodePlan(1, sourceWidth, sourceHeight, false)
        }

        // If the pipeline has no resize, the caller still has to produce *some*
        // bitmap, so cap it at the budget rather than allocating blindly.
        val fitTarget = budget.fit(sourceWidth, sourceHeight)
        // The target never exceeds the source or the budget fit. A zero or negative requirement
        // becomes 1, which samples as far as both axes allow.
        val targetW = minOf(requiredWidth ?: sourceWidth, fitTarget.first).coerceAtLeast(1)
        val targetH = minOf(requiredHeight ?: sourceHeight, fitTarget.second).coerceAtLeast(1)

        var sample = computeInSampleSize(sourceWidth, sourceHeight, targetW, targetH)

        // Power-of-two rounding can leave the decoded size above the budget.
        // Keep dividing until the decoded bitmap genuinely fits.
        var capped = false
        // Stops once either axis would reach 1, so a tiny budget can still leave the plan above
        // it. capped is set only here, not when fit alone lowered the target.
        while (!budget.canHold(sourceWidth / sample, sourceHeight / sample) &&
            sourceWidth / sample > 1 && sourceHeight / sample > 1
        ) {
            sample *= 2
            capped = true
        }

        return DecodePlan(
            inSampleSize = sample,
            expectedWidth = (sourceWidth / sample).coerceAtLeast(1),
            expectedHeight = (sourceHeight / sample).coerceAtLeast(1),
            cappedByMemory = capped,
        )
    }
}
