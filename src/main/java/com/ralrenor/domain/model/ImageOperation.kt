package com.ralrenor.domain.model

/**
 * A single, immutable edit applied to an image.
 */
sealed interface ImageOperation {
    /**
     * Defaults give bottom-right placement at half opacity.
     */
    data class Watermark(
        val text: String,
        val position: Anchor = Anchor.BottomRight,
        val opacity: Float = 0.5f,
        val color: Int? = null,
    ) : ImageOperation

    data class Border(val widthPx: Int, val color: Int) : ImageOperation

    /** Flatten transparency onto a solid background colour. */
    data class FlattenBackground(val color: Int) : ImageOperation

    /** Rotate by an arbitrary angle in degrees. */
    data class Rotate(val degrees: Float) : ImageOperation

    /**
     * Both flags may be true together, flipping along both axes in one operation.
     */
    data class Flip(val horizontal: Boolean, val vertical: Boolean) : ImageOperation

    /** Crop to a rectangle. */
    data class Crop(val rect: CropRect) : ImageOperation

    /**
     * Because allowUpscale defaults to false, a caller asking for a larger size gets no
     * enlargement unless it opts in.
     */
    data class Resize(
        val width: Int,
        val height: Int,
        /** If false, the image is never enlarged past its original size. */
        val allowUpscale: Boolean = false,
    ) : ImageOperation

    /** Round the image corners. */
    data class RoundCorners(val radiusPx: Int) : ImageOperation

    /** Multipliers, 1.0 = unchanged. */
    data class Adjust(
        val brightness: Float = 1f,
        val contrast: Float = 1f,
        val saturation: Float = 1f,
    ) : ImageOperation

    data class Filter(val kind: FilterKind, val intensity: Float = 1f) : ImageOperation
}
