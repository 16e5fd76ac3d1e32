/*
 * Supplies storage objects from the application context: a shared temp-file manager that logs
 * through the injected Logger, the content resolver, one preferences DataStore, and the settings
 * repository bound to its implementation.
 */
package com.ralrenor.core.di

import android.content.ContentResolver
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.ralrenor.core.logging.Logger
import com.ralrenor.core.storage.TempFileManager
import com.ralrenor.data.preferences.SettingsRepositoryImpl
import com.ralrenor.domain.repository.SettingsRepository
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object StorageModule {
    /**
     * The singleton scope means the start-up cleanup in App and any later user of the component
     * get the same manager.
     */
    @Provides @Singleton
    fun provideTempFileManager(@ApplicationContext context: Context, logger: Logger): TempFileManager =
        TempFileManager(context, logger)

    @Provides
    fun provideContentResolver(@ApplicationContext context: Context): ContentResolver =
        context.contentResolver

    /** DataStore allows one instance per file, so this one is shared by the whole component. */
    @Provides @Singleton
    fun provideSettingsDataStore(@ApplicationContext context: Context): DataStore<Preferences> =
        PreferenceDataStoreFactory.create { context.preferencesDataStoreFile(SETTINGS_FILE) }

    /**
     * Binds the interface to whatever SettingsRepositoryImpl the component supplies; this binding
     * adds no scope of its own.
     */
    @Provides
    fun provideSettingsRepository(impl: SettingsRepositoryImpl): SettingsRepository = impl

    /**
     * This is only a file name: preferencesDataStoreFile places it under the app's files directory
     * with a .preferences_pb suffix.
     */
    private const val SETTINGS_FILE = "settings"
}
