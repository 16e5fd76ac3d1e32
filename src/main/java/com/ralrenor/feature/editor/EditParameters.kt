/*
 * Stores three image adjustments as multipliers, with 1 meaning unchanged, and converts them to
 * and from a UI scale centred on 0.
 */
package com.ralrenor.feature.editor

data class EditParameters(
    val exposure: Float = 1f,
    val contrast: Float = 1f,
    val saturation: Float = 1f,
) {
    /**
     * Example: exposure 1.25 gives 25, and fromUiValues inverts this, so -30 gives 0.7.
     */
    val exposureUiValue: Float get() = (exposure - 1f) * 100f
    val contrastUiValue: Float get() = (contrast - 1f) * 100f
    val saturationUiValue: Float get() = (saturation - 1f) * 100f

    companion object {
        fun fromUiValues(exposureUi: Float, contrastUi: Float, saturationUi: Float) = EditParameters(
            exposure = 1f + exposureUi / 100f,
            contrast = 1f + contrastUi / 100f,
            saturation = 1f + saturationUi / 100f,
        )
    }
}
