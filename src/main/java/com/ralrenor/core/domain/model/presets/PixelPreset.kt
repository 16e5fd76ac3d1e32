/*
 * A fixed width and height pair, grouped by a category that defaults to General.
 */
package com.ralrenor.core.domain.model.presets

data class PixelPreset(
    val id: String,
    val name: String,
    val width: Int,
    val height: Int,
    val category: String = "General"
)
