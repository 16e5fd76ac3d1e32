/*
 * Names a byte target; safeMarginBytes defaults to 95%, truncated, so a target of 1000 gives 950.
 */
package com.ralrenor.core.domain.model.presets

data class FileSizePreset(
    val id: String,
    val label: String,
    val targetBytes: Long,
    val safeMarginBytes: Long = (targetBytes * 0.95).toLong()
)
