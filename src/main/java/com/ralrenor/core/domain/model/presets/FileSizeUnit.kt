/*
 * Binary size units: KB is 1024 bytes and MB is 1024 × 1024 = 1,048,576 bytes.
 */
package com.ralrenor.core.domain.model.presets

enum class FileSizeUnit(val bytes: Long, val label: String) {
    KB(1024L, "KB"),
    MB(1024L * 1024L, "MB")
}
