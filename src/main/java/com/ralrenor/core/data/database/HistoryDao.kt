/*
 * Room queries over the history table: a live list, newest timestamp first, plus insert and
 * deletes.
 */
package com.ralrenor.core.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryDao {

    @Query("SELECT * FROM history ORDER BY timestamp DESC")
    fun getAllHistory(): Flow<List<HistoryEntity>>

    /**
     * REPLACE overwrites any row with the same id; the returned Long is the inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: HistoryEntity): Long

    @Query("DELETE FROM history WHERE id = :id")
    suspend fun deleteEntry(id: Long)

    @Query("DELETE FROM history")
    suspend fun clearHistory()
}
