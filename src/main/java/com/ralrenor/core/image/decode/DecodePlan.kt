package com.ralrenor.core.image.decode

/**
 * The resolved decoding strategy for one image under one [MemoryBudget].
 */
data class DecodePlan(
    /** Power-of-two divisor passed to BitmapFactory (always ≥ 1). */
    val inSampleSize: Int,
    /** Decoded width after subsampling, before any pipeline resize. */
    val expectedWidth: Int,
    val expectedHeight: Int,
    /** True when memory limits forced a higher divisor than the caller asked for. */
    val cappedByMemory: Boolean,
)
