package com.ralrenor.core.image.encode

import com.ralrenor.domain.model.ResolutionPolicy
import com.ralrenor.domain.model.TargetSuggestion

import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The pure search behind size-targeted compression.
 *
 * It owns no Android types. Everything it needs is reached through a
 * [SearchSubject] that reports the encoded byte cost of a candidate.
 *
 * Quality is searched first; resolution is reduced only when even the quality
 * floor misses the target.
 */
object TargetSizeSearch {

    /**
     * Dimension floor for the shorter side; reaching it and still missing the
     * target is reported as [TargetSuggestion.TargetTooSmall].
     */
    const val DIMENSION_FLOOR = 200

    /** Upper bound on search rounds. */
    const val MAX_ROUNDS = 8

    /** Slight undershoot on the estimated linear scale. */
    private const val SCALE_OVERSHOOT = 0.97

    /** Bounds on each resize step. */
    private const val MAX_SCALE_PER_ROUND = 0.92
    /**
     * Each resize keeps 45% to 92% of each side, about 20% to 85% of the area, so every step
     * shrinks.
     */
    private const val MIN_SCALE_PER_ROUND = 0.45

    /**
     * @param targetBytes the byte target the caller asked for
     * @param policy what to give up first when resolution and quality conflict
     * @param maxQuality top of the quality range
     * @param qualityAffectsSize false when the encoder ignores quality. The search
     *   then only measures at [maxQuality] and reduces dimensions.
     */
    fun search(
        subject: SearchSubject,
        targetBytes: Long,
        policy: ResolutionPolicy,
        maxQuality: Int = 100,
        qualityAffectsSize: Boolean = true,
    ): SearchOutcome {
        // Non-positive targets return before any encode; closestBytes of zero here is not a
        // measurement.
        if (targetBytes <= 0L) {
            return SearchOutcome.Unreachable(
                closestBytes = 0L,
                width = subject.width,
                height = subject.height,
                quality = maxQuality,
                suggestion = TargetSuggestion.TargetTooSmall,
                encodes = 0,
                dimensionsReduced = false,
            )
        }

        // maxQuality must be at least 1, or coerceIn throws. When quality is ignored, floor equals
        // maxQuality.
        val floor = if (qualityAffectsSize) policy.qualityFloor.coerceIn(1, maxQuality) else maxQuality
        var encodes = 0
        var dimensionsReduced = false

        repeat(MAX_ROUNDS) { round ->
            // Probe max quality first; if it already fits, no search is needed.
            val atMax = subject.measure(maxQuality) ?: return SearchOutcome.EncoderFailed
            encodes++

            if (atMax <= targetBytes) {
                return SearchOutcome.Success(
                    quality = maxQuality,
                    width = subject.width,
                    height = subject.height,
                    measuredBytes = atMax,
                    rounds = round + 1,
                    encodes = encodes,
                    dimensionsReduced = dimensionsReduced,
                )
            }

            if (!qualityAffectsSize) {
                // Quality is irrelevant; the only lever left is resolution.
                if (!reduceDimensions(subject, targetBytes, atMax)) {
                    return SearchOutcome.Unreachable(
                        closestBytes = atMax,
                        width = subject.width,
                        height = subject.height,
                        quality = maxQuality,
                        suggestion = TargetSuggestion.TargetTooSmall,
                        encodes = encodes,
                        dimensionsReduced = dimensionsReduced,
                    )
                }
                dimensionsReduced = true
                // Continues with the next round at the new size; the floor probe is never made for
                // these formats.
                return@repeat
            }

            val atFloor = subject.measure(floor) ?: return SearchOutcome.EncoderFailed
            encodes++

            if (atFloor <= targetBytes) {
                // Quality can reach it at this size: search within [floor, max] for
                // the highest quality that is still under target.
                var lo = floor   // known to fit
                var loBytes = atFloor
                var hi = maxQuality // known NOT to fit
                // Invariant: lo fits and hi does not. This assumes size never falls as quality
                // rises, otherwise lo fits but may not be the highest fitting quality.
                while (hi - lo > 1) {
                    val mid = (lo + hi) / 2
                    val bytes = subject.measure(mid) ?: return SearchOutcome.EncoderFailed
                    encodes++
                    if (bytes <= targetBytes) {
                        lo = mid
                        loBytes = bytes
                    } else {
                        hi = mid
                    }
                }
                return SearchOutcome.Success(
                    quality = lo,
                    width = subject.width,
                    height = subject.height,
                    measuredBytes = loBytes,
                    rounds = round + 1,
                    encodes = encodes,
                    dimensionsReduced = dimensionsReduced,
                )
            }

            // Even the floor is too heavy. The policy now decides what gives.
            if (policy == ResolutionPolicy.Preserve) {
                // Preserve never resizes, so the floor-quality size is the closest this policy can
                // get.
                return SearchOutcome.Unreachable(
                    closestBytes = atFloor,
                    width = subject.width,
                    height = subject.height,
                    quality = floor,
                    suggestion = TargetSuggestion.ReduceDimensionsOrRaiseLimit,
                    encodes = encodes,
                    dimensionsReduced = dimensionsReduced,
                )
            }
            // The scale is estimated from the floor size, the smallest measured at these
            // dimensions.
            if (!reduceDimensions(subject, targetBytes, atFloor)) {
                return SearchOutcome.Unreachable(
                    closestBytes = atFloor,
                    width = subject.width,
                    height = subject.height,
                    quality = floor,
                    suggestion = TargetSuggestion.TargetTooSmall,
                    encodes = encodes,
                    dimensionsReduced = dimensionsReduced,
                )
            }
            dimensionsReduced = true
            // Loop: reduce one step, then probe again at the new size.
        }

        // Rounds exhausted: report the floor-quality size at the current dimensions.
        val finalBytes = subject.measure(floor) ?: return SearchOutcome.EncoderFailed
        // The last round's resize may have brought the floor under target: quality is then
        // searched once more at this size, for the highest quality that fits.
        if (finalBytes <= targetBytes) {
            val last = search(subject, targetBytes, policy, maxQuality, qualityAffectsSize)
            return if (last !is SearchOutcome.Success) last else last.copy(
                rounds = MAX_ROUNDS + last.rounds,
                encodes = encodes + 1 + last.encodes,
                dimensionsReduced = true,
            )
        }
        // The extra encode counts the final floor measurement above.
        return SearchOutcome.Unreachable(
            closestBytes = finalBytes,
            width = subject.width,
            height = subject.height,
            quality = floor,
            suggestion = TargetSuggestion.TargetTooSmall,
            encodes = encodes + 1,
            dimensionsReduced = dimensionsReduced,
        )
    }

    /**
     * Estimates the scale that would bring [currentBytes] to [targetBytes] and
     * applies it, bounded to [MIN_SCALE_PER_ROUND]..[MAX_SCALE_PER_ROUND].
     *
     * Returns false at the dimension floor or when no reduction is possible.
     */
    private fun reduceDimensions(
        subject: SearchSubject,
        targetBytes: Long,
        currentBytes: Long,
    ): Boolean {
        val width = subject.width
        val height = subject.height
        // Only the shorter side is checked against the floor, so a 4000x200 image is not reduced.
        if (minOf(width, height) <= DIMENSION_FLOOR) return false

        // Linear scale from byte size; sqrt because bytes scale with area.
        val ratio = sqrt(targetBytes.toDouble() / currentBytes.toDouble())
        // Example: 4 MB current and a 1 MB target give sqrt(0.25) = 0.5, times 0.97 = 0.485. Near
        // misses clamp to 0.92, tiny targets to 0.45.
        val scale = (ratio * SCALE_OVERSHOOT).coerceIn(MIN_SCALE_PER_ROUND, MAX_SCALE_PER_ROUND)

        // Keeps a side from rounding to zero on very thin images.
        var newWidth = (width * scale).roundToInt().coerceAtLeast(1)
        var newHeight = (height * scale).roundToInt().coerceAtLeast(1)

        // Never step below the floor: grow both sides so the shorter one sits at the
        // floor, keeping the aspect ratio.
        val shorter = minOf(newWidth, newHeight)
        // Example: 1000x400 at 0.45 gives 450x180; growing by 200/180 yields 500x200.
        if (shorter < DIMENSION_FLOOR) {
            val grow = DIMENSION_FLOOR.toDouble() / shorter
            newWidth = (newWidth * grow).roundToInt()
            newHeight = (newHeight * grow).roundToInt()
        }

        // Keeps resize from being asked for a size that shrinks neither side.
        if (newWidth >= width && newHeight >= height) return false

        // A refused resize ends the search as unreachable, the same as reaching the floor.
        return subject.resize(newWidth, newHeight)
    }
}
