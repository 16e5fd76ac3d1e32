/*
 * Immutable state for an image tool screen: the selected image and its info, a processing flag,
 * results (extracted text, a background-removed bitmap, processed output), error and save status,
 * and tool settings.
 */
package com.ralrenor.feature.unified

import android.graphics.Bitmap
import android.net.Uri
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ProcessedOutput

/**
 * Numeric settings are kept as strings so text can be held as typed, even when empty; defaults are
 * 100 KB, 300 DPI, blank width and height, JPEG output, and aspect ratio kept.
 */
data class UnifiedToolState(
    // Shared
    val selectedImageUri: Uri? = null,
    val imageInfo: ImageInfo? = null,
    val isProcessing: Boolean = false,
    val extractedText: String? = null,
    val bgRemovedBitmap: Bitmap? = null,
    val output: ProcessedOutput? = null,
    val error: String? = null,
    val saveStatus: String? = null,
    // Tool-specific
    val targetSizeKb: String = "100",
    val targetWidth: String = "",
    val targetHeight: String = "",
    val maintainAspectRatio: Boolean = true,
    val targetFormat: ImageFormat = ImageFormat.JPEG,
    val targetDpi: String = "300"
)
