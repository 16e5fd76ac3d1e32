package com.ralrenor.domain.model

/**
 * Nine-point anchor for placement.
 */
enum class Anchor {
    /**
     * Declared row by row, top to bottom and left to right, so ordinal equals row * 3 + column.
     */
    TopLeft, TopCenter, TopRight,
    CenterLeft, Center, CenterRight,
    BottomLeft, BottomCenter, BottomRight,
}
