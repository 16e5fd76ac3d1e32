package com.ralrenor.domain.model

/**
 * Image filter types applied during processing.
 */
enum class FilterKind {
    /**
     * Adding or reordering values shifts ordinals of those after them.
     */
    Grayscale,
    Sepia,
    Blur,
    Pixelate,
    Invert,
}
