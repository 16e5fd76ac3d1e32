package com.ralrenor.domain.model

/**
 * An axis-aligned crop region in image pixel space, with (0, 0) at the top-left.
 */
data class CropRect(
    val left: Int,
    val top: Int,
    val width: Int,
    val height: Int,
) {
    /**
     * Exclusive edge: the first column past the rect.
     */
    val right: Int get() = left + width
    val bottom: Int get() = top + height

    /** True when this rect is a valid, positive-area crop. */
    fun isValid(): Boolean = width > 0 && height > 0 && left >= 0 && top >= 0

    /**
     * Clamps this rect so it fits inside a [sourceWidth] x [sourceHeight] bitmap.
     */
    fun clampTo(sourceWidth: Int, sourceHeight: Int): CropRect {
        // Left and top are kept inside the bitmap, leaving at least one pixel column and row.
        val clampedLeft = left.coerceIn(0, (sourceWidth - 1).coerceAtLeast(0))
        val clampedTop = top.coerceIn(0, (sourceHeight - 1).coerceAtLeast(0))
        // Requires sourceWidth and sourceHeight of at least 1, otherwise coerceIn gets an empty
        // range and throws. Example: 100x80 source, left 90, width 50 gives width 10.
        val clampedWidth = width.coerceIn(1, sourceWidth - clampedLeft)
        val clampedHeight = height.coerceIn(1, sourceHeight - clampedTop)
        return CropRect(clampedLeft, clampedTop, clampedWidth, clampedHeight)
    }

    companion object {
        fun full(width: Int, height: Int) = CropRect(0, 0, width, height)
    }
}
