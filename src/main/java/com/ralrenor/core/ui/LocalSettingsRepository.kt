package com.ralrenor.core.ui

import androidx.compose.runtime.staticCompositionLocalOf
import com.ralrenor.domain.repository.SettingsRepository

/**
 * The [SettingsRepository] that MainActivity was injected with, for screens that have no view model
 * of their own (Settings).
 */
val LocalSettingsRepository = staticCompositionLocalOf<SettingsRepository> {
    error("LocalSettingsRepository is provided by MainActivity")
}
