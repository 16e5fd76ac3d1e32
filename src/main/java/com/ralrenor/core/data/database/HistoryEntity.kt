package com.ralrenor.core.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a record of an image processing operation.
 */
@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sourceUri: String,
    val resultUri: String,
    val operationType: String,
    val timestamp: Long,
    val originalSizeBytes: Long,
    val resultSizeBytes: Long
)
