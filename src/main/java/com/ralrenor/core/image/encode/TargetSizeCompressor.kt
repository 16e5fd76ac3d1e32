package com.ralrenor.core.image.encode

import android.graphics.Bitmap

import com.ralrenor.core.common.AppResult
import com.ralrenor.core.logging.Logger
import com.ralrenor.domain.model.ImageError
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ProcessingProgress
import com.ralrenor.domain.model.ResolutionPolicy
import com.ralrenor.domain.model.TargetSuggestion

import java.io.File

import javax.inject.Inject

/**
 * Compresses a bitmap toward a byte target by searching over quality and, when
 * quality alone cannot reach the target, over dimensions.
 *
 * The written file is re-read after encoding and its real size is what gets
 * reported.
 */
class TargetSizeCompressor @Inject constructor(
    private val encoder: BitmapEncoder,
    private val logger: Logger,
) {

    /**
     * @param bitmap the source bitmap
     * @param format the target format
     * @param targetBytes the byte target
     * @param policy what to give up first: resolution or quality
     * @param destination where the final, written, size-verified file goes
     * @param maxQuality the top of the quality range
     * @param ensureActive passed to the search subject for cancellation checks
     * @param onProgress reports search position
     */
    fun compress(
        bitmap: Bitmap,
        format: ImageFormat,
        targetBytes: Long,
        policy: ResolutionPolicy,
        destination: File,
        maxQuality: Int = 100,
        ensureActive: () -> Unit = { },
        onProgress: (ProcessingProgress) -> Unit = { },
    ): AppResult<CompressionResult> {
        // Built outside the try so the finally block can release it on every path, including early
        // returns and OutOfMemoryError.
        val subject = BitmapSearchSubject(
            bitmap,
            encoder,
            format,
            ensureActive,
            onProgress,
        )
        return try {
            // False for formats that ignore quality; the search then measures only at maxQuality
            // and can only shrink dimensions.
            val qualityAffectsSize = format.respectsQuality

            val outcome = TargetSizeSearch.search(
                subject = subject,
                targetBytes = targetBytes,
                policy = policy,
                maxQuality = maxQuality,
                qualityAffectsSize = qualityAffectsSize,
            )
            // The search is done; only the write and the on-disk size check remain after this
            // point.
            onProgress(ProcessingProgress(ProcessingProgress.Stage.Encoding, 0.9f))

            when (outcome) {
                is SearchOutcome.EncoderFailed -> {
                    logger.e(TAG, "encoder refused ${format.name}")
                    AppResult.Failure(ImageError.OutputFailed("encode"))
                }

                is SearchOutcome.Success -> {
                    logger.d(
                        TAG,
                        "hit ${outcome.measuredBytes}B/${targetBytes}B at " +
                            "q${outcome.quality} ${outcome.width}x${outcome.height} " +
                            "in ${outcome.encodes} encodes",
                    )
                    // Writes from the subject rather than the original bitmap, and reports the
                    // subject's width and height.
                    writeAndVerify(
                        subject = subject,
                        quality = outcome.quality,
                        format = format,
                        targetBytes = targetBytes,
                        destination = destination,
                        dimensionsReduced = outcome.dimensionsReduced,
                        requireTarget = true,
                        suggestion = null,
                    )
                }

                is SearchOutcome.Unreachable -> {
                    logger.i(
                        TAG,
                        "target ${targetBytes}B unreachable; closest " +
                            "${outcome.closestBytes}B at ${outcome.width}x${outcome.height} " +
                            "q${outcome.quality} after ${outcome.encodes} encodes",
                    )
                    // Still write what we have; the result is marked as not reaching the target.
                    writeAndVerify(
                        subject = subject,
                        quality = outcome.quality,
                        format = format,
                        targetBytes = targetBytes,
                        destination = destination,
                        dimensionsReduced = outcome.dimensionsReduced,
                        requireTarget = false,
                        suggestion = outcome.suggestion,
                    )
                }
            }
        } catch (error: OutOfMemoryError) {
            // Only OutOfMemoryError becomes a result here; other exceptions propagate after the
            // finally block releases the subject.
            logger.w(TAG, "out of memory during size search", error)
            AppResult.Failure(ImageError.OutOfMemory)
        } finally {
            subject.release()
        }
    }

    /**
     * Writes [quality] to the destination, then re-reads it and checks the real
     * size. Steps quality down and rewrites when the file comes out over target,
     * a bounded number of times.
     *
     * @param requireTarget false for an unreachable search: one write, best effort
     */
    @Suppress("LongParameterList")
    private fun writeAndVerify(
        subject: BitmapSearchSubject,
        quality: Int,
        format: ImageFormat,
        targetBytes: Long,
        destination: File,
        dimensionsReduced: Boolean,
        requireTarget: Boolean,
        suggestion: TargetSuggestion?,
    ): AppResult<CompressionResult> {
        // The starting lastSize of zero is never reported: at least one pass runs, and every pass
        // either returns or sets it.
        var attemptQuality = quality
        var lastSize = 0L
        var lastQuality = quality

        // Three writes when the target is required, one otherwise. Example: quality 80 tries 80,
        // 78, 76 before giving up.
        repeat(if (requireTarget) VERIFY_ATTEMPTS else 1) { attempt ->
            val streamBytes = encoder.encodeToFile(subject.bitmap, format, attemptQuality, destination)
                ?: return AppResult.Failure(ImageError.OutputFailed("encode"))

            // Re-read the file so the result reports the size on disk, not the stream count.
            val actualBytes = destination.length()
            // An empty or missing file counts as a write failure even when the encoder reported
            // bytes written.
            if (actualBytes <= 0L) {
                return AppResult.Failure(ImageError.OutputFailed("write"))
            }
            // A mismatch is only logged; the on-disk size is what gets compared and reported.
            if (streamBytes != actualBytes) {
                logger.w(
                    TAG,
                    "stream wrote ${streamBytes}B but file holds ${actualBytes}B",
                )
            }
            lastSize = actualBytes
            lastQuality = attemptQuality

            val withinTarget = actualBytes <= targetBytes
            // A best-effort write returns after the first pass whether or not it fits;
            // targetReached records which.
            if (withinTarget || !requireTarget) {
                return AppResult.Success(
                    CompressionResult(
                        file = destination,
                        outputBytes = actualBytes,
                        width = subject.width,
                        height = subject.height,
                        quality = attemptQuality,
                        dimensionsReduced = dimensionsReduced,
                        targetMet = withinTarget,
                        suggestion = if (withinTarget) null else suggestion,
                    ),
                )
            }

            // Over target on disk: step quality down and try again.
            logger.w(
                TAG,
                "file ${actualBytes}B exceeded target ${targetBytes}B at q$attemptQuality " +
                    "(attempt ${attempt + 1}); stepping quality down",
            )
            // Clamped at 1, so near the bottom the same quality may be rewritten. This can go
            // below the quality floor the search used.
            attemptQuality = (attemptQuality - VERIFY_QUALITY_STEP).coerceAtLeast(1)
        }

        // Could not get the file under target on disk; report the last write as not reaching it.
        return AppResult.Success(
            CompressionResult(
                file = destination,
                outputBytes = lastSize,
                width = subject.width,
                height = subject.height,
                quality = lastQuality,
                dimensionsReduced = dimensionsReduced,
                targetMet = false,
                suggestion = suggestion ?: TargetSuggestion.ReduceDimensionsOrRaiseLimit,
            ),
        )
    }

    private companion object {
        const val TAG = "SizeCompressor"

        /**
         * Total writes, counting the first one, not retries after it.
         */
        const val VERIFY_ATTEMPTS = 3

        /**
         * Quality points dropped before each over-target rewrite.
         */
        const val VERIFY_QUALITY_STEP = 2
    }
}
