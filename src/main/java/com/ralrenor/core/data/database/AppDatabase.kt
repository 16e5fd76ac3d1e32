/*
 * Room database whose only table is history, reached through historyDao; schema JSON export is
 * turned off.
 */
package com.ralrenor.core.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Main local database for conversion/operation history.
 */
@Database(
    entities = [HistoryEntity::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao
}
