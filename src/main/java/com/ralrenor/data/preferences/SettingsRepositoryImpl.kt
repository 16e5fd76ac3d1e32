/*
 * Turns a Preferences DataStore into a stream of AppSettings and writes single settings back to
 * it. On the read path, settings maps each emitted preference set, and any missing or unrecognised
 * value is replaced by a fixed default. This way collectors get a fully populated object. On the
 * write path, each setter changes one key through write. DataStore then re-emits the whole set
 * through the same mapping. Keys is the only link between the two paths.
 */
package com.ralrenor.data.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.ralrenor.core.logging.Logger
import com.ralrenor.domain.model.AppSettings
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ProcessingPreference
import com.ralrenor.domain.model.ThemeMode
import com.ralrenor.domain.repository.SettingsRepository

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * [SettingsRepository] backed by Preferences DataStore.
 *
 * An [IOException] on read emits the empty preferences set (so [settings]
 * falls back to defaults) and an [IOException] on write is logged.
 *
 * Enum values are stored by name.
 */
@Singleton
class SettingsRepositoryImpl @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val logger: Logger,
) : SettingsRepository {

    /**
     * Errors other than IOException are rethrown and end the flow for every collector. On the
     * mapping side, a missing dynamic_color reads as true, and a stored quality above MAX_QUALITY
     * reads as MAX_QUALITY.
     */
    override val settings: Flow<AppSettings> = dataStore.data
        .catch { error ->
            if (error is IOException) {
                logger.w(TAG, "settings unreadable; using defaults", error)
                // The upstream has already failed at this point, so once this single default
                // emission is sent the flow completes. Later writes are then not observed by that
                // collector.
                emit(emptyPreferences())
            } else {
                throw error
            }
        }
        .map { prefs ->
            AppSettings(
                themeMode = prefs[Keys.THEME_MODE].toThemeMode(),
                dynamicColor = prefs[Keys.DYNAMIC_COLOR] ?: true,
                defaultFormat = prefs[Keys.DEFAULT_FORMAT].toImageFormat(),
                defaultQuality = (prefs[Keys.DEFAULT_QUALITY] ?: AppSettings.DEFAULT_QUALITY)
                    .coerceIn(AppSettings.MIN_QUALITY, AppSettings.MAX_QUALITY),
                processingPreference =
                    prefs[Keys.PROCESSING_PREFERENCE].toProcessingPreference(),
            )
        }

    override suspend fun setThemeMode(mode: ThemeMode) =
        write { it[Keys.THEME_MODE] = mode.name }

    override suspend fun setDynamicColor(enabled: Boolean) =
        write { it[Keys.DYNAMIC_COLOR] = enabled }

    override suspend fun setDefaultFormat(format: ImageFormat) =
        write { it[Keys.DEFAULT_FORMAT] = format.name }

    /**
     * The value is clamped before storing as well as on read. For example, asking for a value
     * below MIN_QUALITY persists MIN_QUALITY.
     */
    override suspend fun setDefaultQuality(quality: Int) =
        write { it[Keys.DEFAULT_QUALITY] = quality.coerceIn(AppSettings.MIN_QUALITY, AppSettings.MAX_QUALITY) }

    override suspend fun setProcessingPreference(preference: ProcessingPreference) =
        write { it[Keys.PROCESSING_PREFERENCE] = preference.name }

    /**
     * The edit runs the block as one transaction. A setter therefore returns normally even when
     * nothing was saved, while any non-IOException error still reaches its caller.
     */
    private suspend fun write(block: (MutablePreferences) -> Unit) {
        try {
            dataStore.edit(block)
        } catch (e: IOException) {
            logger.w(TAG, "could not persist setting", e)
        }
    }

    /**
     * The match is exact and case-sensitive. A null value, or a name whose entry was renamed or
     * removed, falls back to System.
     */
    private fun String?.toThemeMode(): ThemeMode =
        ThemeMode.entries.firstOrNull { it.name == this } ?: ThemeMode.System

    private fun String?.toImageFormat(): ImageFormat =
        ImageFormat.entries.firstOrNull { it.name == this } ?: ImageFormat.JPEG

    private fun String?.toProcessingPreference(): ProcessingPreference =
        ProcessingPreference.entries.firstOrNull { it.name == this }
            ?: ProcessingPreference.PreferQuality

    /**
     * These strings are the names on disk. Changing one orphans the stored value, which then reads
     * as its default.
     */
    private object Keys {
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val DYNAMIC_COLOR = booleanPreferencesKey("dynamic_color")
        val DEFAULT_FORMAT = stringPreferencesKey("default_format")
        val DEFAULT_QUALITY = intPreferencesKey("default_quality")
        val PROCESSING_PREFERENCE = stringPreferencesKey("processing_preference")
    }

    private companion object {
        const val TAG = "Settings"
    }
}
