package com.ralrenor.core.image.decode

import kotlin.math.sqrt

/**
 * The pixel-decoding budget for one conversion.
 *
 * A single decoded bitmap may use at most [WORKING_FRACTION] of the heap.
 *
 * @property heapBytes heap available to decode.
 */
class MemoryBudget(val heapBytes: Long) {

    /** Bytes a single decoded bitmap may occupy. */
    val workingBytes: Long = (heapBytes * WORKING_FRACTION).toLong()

    /** Pixels a single decoded bitmap may hold, never below [MIN_PIXEL_BUDGET]. */
    val pixelBudget: Long = (workingBytes / BYTES_PER_PIXEL).coerceAtLeast(MIN_PIXEL_BUDGET)

    /** Edge of a square holding that many pixels — the largest square image that fits. */
    val equivalentSquareSide: Int = sqrt(pixelBudget.toDouble()).toInt()

    /**
     * How many conversions to run side by side.
     *
     * Bounded by two things, and the lower one wins: available cores and the
     * pixel budget. Always at least 1.
     */
    fun parallelism(availableProcessors: Int): Int {
        val byMemory = when {
            // pixelBudget is a tenth of heapBytes; e.g. a 256 MB heap gives about 26.8M pixels, so
            // 3.
            pixelBudget < 6_000_000 -> 1                       // < ~2.4k x 2.4k
            pixelBudget < 20_000_000 -> 2                      // < ~4.5k x 4.5k
            else -> 3
        }
        // A zero or negative core count still gives 1.
        return minOf(byMemory, availableProcessors.coerceAtLeast(1))
    }

    /**
     * Scales [sourceWidth] x [sourceHeight] so it fits the pixel budget,
     * preserving aspect ratio. Returns the original size if it already fits.
     */
    fun fit(sourceWidth: Int, sourceHeight: Int): Pair<Int, Int> {
        if (sourceWidth <= 0 || sourceHeight <= 0) return sourceWidth to sourceHeight

        // Long avoids Int overflow: 50000x50000 is 2.5 billion pixels.
        val pixels = sourceWidth.toLong() * sourceHeight
        if (pixels <= pixelBudget) return sourceWidth to sourceHeight

        // E.g. 8000x6000 (48M pixels) on a 12M budget: ratio 0.5 gives 4000x3000. toInt rounds
        // each side down.
        val ratio = sqrt(pixelBudget.toDouble() / pixels)
        val w = (sourceWidth * ratio).toInt().coerceAtLeast(1)
        val h = (sourceHeight * ratio).toInt().coerceAtLeast(1)
        return w to h
    }

    fun canHold(width: Int, height: Int): Boolean =
        width.toLong() * height <= pixelBudget

    companion object {
        /** ARGB_8888, the only config this pipeline decodes into. */
        const val BYTES_PER_PIXEL = 4L

        /** Fraction of the heap one bitmap may occupy. */
        const val WORKING_FRACTION = 0.4

        /** Floor so unusually small heaps can still decode a normal photo. */
        private const val MIN_PIXEL_BUDGET = 1_000_000L // ~1 MP, e.g. 1000x1000

        /**
         * Heaps below 32 MB count as 32 MB, which gives about 3.36M pixels.
         */
        fun fromMemoryClassMb(memoryClassMb: Int): MemoryBudget =
            MemoryBudget(memoryClassMb.coerceAtLeast(32) * 1024L * 1024L)
    }
}
