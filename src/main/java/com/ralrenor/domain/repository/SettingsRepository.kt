/*
 * Declares the settings contract: one observable AppSettings stream and one suspending setter for
 * each preference.
 */
package com.ralrenor.domain.repository

import com.ralrenor.domain.model.AppSettings
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ProcessingPreference
import com.ralrenor.domain.model.ThemeMode
import kotlinx.coroutines.flow.Flow

interface SettingsRepository {
    /**
     * The setters return Unit, so the updated values are read back through this Flow.
     */
    val settings: Flow<AppSettings>
    suspend fun setThemeMode(mode: ThemeMode)
    suspend fun setDynamicColor(enabled: Boolean)
    suspend fun setDefaultQuality(quality: Int)
    suspend fun setDefaultFormat(format: ImageFormat)
    suspend fun setProcessingPreference(preference: ProcessingPreference)
}
