package com.ralrenor.core.image.encode

/**
 * A receipt for a finished output file: its byte size and its pixel dimensions.
 */
data class VerifiedOutput(
    val sizeBytes: Long,
    val width: Int,
    val height: Int,
)
