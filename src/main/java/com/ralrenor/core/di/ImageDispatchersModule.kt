package com.ralrenor.core.di

import android.app.ActivityManager
import android.content.Context
import com.ralrenor.core.concurrency.DefaultImageDispatchers
import com.ralrenor.core.concurrency.ImageDispatchers
import com.ralrenor.core.image.decode.MemoryBudget
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object ImageDispatchersModule {
    /** The heap this device gives the app (its memory class, in MB). */
    @Provides @Singleton
    fun provideMemoryBudget(@ApplicationContext context: Context): MemoryBudget {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return MemoryBudget(activityManager.memoryClass * BYTES_PER_MB)
    }

    /** Processing runs as many jobs side by side as the cores and the budget allow. */
    @Provides @Singleton
    fun provideImageDispatchers(budget: MemoryBudget): ImageDispatchers =
        DefaultImageDispatchers(budget.parallelism(Runtime.getRuntime().availableProcessors()))

    private const val BYTES_PER_MB = 1024L * 1024L
}
