package com.ralrenor.domain.model

/** App theme selection. */
enum class ThemeMode {
    /**
     * Ordinals follow declaration order, and valueOf depends on these exact names.
     */
    System,
    Light,
    Dark,
}
