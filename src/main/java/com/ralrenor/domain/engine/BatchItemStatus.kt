/*
 * Tracks one batch image: its source, current state, and produced output or failure message.
 */
package com.ralrenor.domain.engine

import android.net.Uri
import com.ralrenor.domain.model.ProcessedOutput

data class BatchItemStatus(
    val uri: Uri,
    val state: State,
    val output: ProcessedOutput? = null,
    val error: String? = null,
) {
    enum class State { Pending, Processing, Success, Failed }
}
