package com.ralrenor.core.storage

import android.net.Uri

/**
 * Where a finished image ended up.
 */
data class SavedFile(
    val uri: Uri,
    val displayName: String,
    val sizeBytes: Long,
)
