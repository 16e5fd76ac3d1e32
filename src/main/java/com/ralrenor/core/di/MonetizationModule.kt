/*
 * Dagger binds the AdManager contract to NoOpAdManager, scoped as a singleton so injections share
 * one instance.
 */
package com.ralrenor.core.di

import com.ralrenor.core.monetization.AdManager
import com.ralrenor.core.monetization.NoOpAdManager
import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class MonetizationModule {
    @Binds @Singleton
    abstract fun bindAdManager(impl: NoOpAdManager): AdManager
}
