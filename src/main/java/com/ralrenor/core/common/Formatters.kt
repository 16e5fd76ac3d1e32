package com.ralrenor.core.common

import kotlin.math.roundToInt

/**
 * Display helpers shared by the results.
 */
object Formatters {
    /**
     * How much smaller [outputBytes] is than [originalBytes], in percent; negative when the output
     * grew. Null when the original size is unknown (zero or less).
     */
    fun reductionPercent(originalBytes: Long, outputBytes: Long): Int? =
        if (originalBytes <= 0L) null else ((originalBytes - outputBytes) * 100.0 / originalBytes).roundToInt()
}
