/*
 * Supplies the Room database as one shared instance and derives each HistoryDao from it, so every
 * DAO works on the same database file.
 */
package com.ralrenor.core.di

import android.content.Context
import androidx.room.Room
import com.ralrenor.core.data.database.AppDatabase
import com.ralrenor.core.data.database.HistoryDao
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object DatabaseModule {
    /** One database per component; every HistoryDao comes from it. */
    @Provides @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME).build()

    /**
     * This binding has no scope, so each request asks the single database for its DAO again.
     */
    @Provides
    fun provideHistoryDao(database: AppDatabase): HistoryDao = database.historyDao()

    private const val DATABASE_NAME = "history.db"
}
