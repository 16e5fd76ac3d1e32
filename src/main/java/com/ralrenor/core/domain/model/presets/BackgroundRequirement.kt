/*
 * Background options an OfficialPreset can require; NONE is its default.
 */
package com.ralrenor.core.domain.model.presets

enum class BackgroundRequirement {
    WHITE,
    OFF_WHITE,
    BLUE,
    RED,
    CUSTOM,
    NONE
}
