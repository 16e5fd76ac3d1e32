package com.ralrenor.core.image.encode

/**
 * The thing [TargetSizeSearch] operates on: something that can be encoded (at a
 * quality) and resized.
 */
interface SearchSubject {

    /**
     * Read again after every resize; search outcomes report these values as the dimensions
     * reached.
     */
    val width: Int
    val height: Int

    /** Encoded size in bytes at [quality], or null when the encoder refuses. */
    fun measure(quality: Int): Long?

    /**
     * Scales the subject to [width] x [height]. Returns false when the resize did
     * not happen.
     */
    fun resize(width: Int, height: Int): Boolean
}
