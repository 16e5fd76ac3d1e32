/*
 * Holds the batch target size as raw text and an optional save message.
 */
package com.ralrenor.feature.batch

data class BatchState(
    val targetSizeKb: String = "100",
    val saveMessage: String? = null,
)
