/*
 * Dagger supplies one Logger, built by defaultLogger(), to every injection in the singleton
 * component.
 */
package com.ralrenor.core.di

import com.ralrenor.core.logging.Logger
import com.ralrenor.core.logging.defaultLogger
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object LoggerModule {
    @Provides @Singleton
    fun provideLogger(): Logger = defaultLogger()
}
