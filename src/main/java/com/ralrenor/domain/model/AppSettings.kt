package com.ralrenor.domain.model

/**
 * User-configurable app preferences.
 *
 * [defaultQuality] is expected to lie between [MIN_QUALITY] and [MAX_QUALITY].
 */
data class AppSettings(
    val themeMode: ThemeMode = ThemeMode.System,
    val dynamicColor: Boolean = true,
    val defaultFormat: ImageFormat = ImageFormat.JPEG,
    val defaultQuality: Int = DEFAULT_QUALITY,
    val processingPreference: ProcessingPreference = ProcessingPreference.PreferQuality,
) {
    companion object {
        /**
         * Bounds for defaultQuality; nothing here enforces them, so values outside must be clamped
         * by callers.
         */
        const val MIN_QUALITY = 10
        const val MAX_QUALITY = 100
        const val DEFAULT_QUALITY = 90
    }
}
