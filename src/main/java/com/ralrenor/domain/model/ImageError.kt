package com.ralrenor.domain.model

/**
 * A failure category for image processing.
 *
 * [TargetUnreachable] carries the achieved vs. requested size plus a
 * [TargetSuggestion].
 */
sealed class ImageError {
    /** The file can't be decoded as an image. */
    data object CorruptFile : ImageError()

    /** The image is too large to process. */
    data object ImageTooLarge : ImageError()

    /** Storage is not available for the output. */
    data object StorageUnavailable : ImageError()

    /** The requested dimensions are invalid; [reason] explains why. */
    data class InvalidDimensions(val reason: String) : ImageError()

    /** The target file size could not be reached. */
    data class TargetUnreachable(
        val targetBytes: Long,
        val closestBytes: Long,
        val suggestion: TargetSuggestion,
    ) : ImageError()

    /** The format is not supported. */
    data class UnsupportedFormat(val label: String? = null) : ImageError()

    /** Writing the output failed; [stage] names where it happened. */
    data class OutputFailed(val stage: String) : ImageError()

    /** The source could not be opened. */
    data object SourceUnavailable : ImageError()

    /** A required permission was denied. */
    data object PermissionDenied : ImageError()

    /** Processing ran out of memory. */
    data object OutOfMemory : ImageError()

    /** The operation was cancelled. */
    data object Cancelled : ImageError()

    /** Anything not yet categorized; carries the cause if known. */
    data class Unknown(val cause: Throwable? = null) : ImageError()
}
