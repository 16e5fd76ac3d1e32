/*
 * Immutable snapshot of the cropper's state with every field defaulting to null or false, so
 * CropperState() is the empty start the view model copies from.
 */
package com.ralrenor.feature.cropper

import android.net.Uri
import com.ralrenor.domain.model.CropRect
import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ProcessedOutput

data class CropperState(
    val selectedImageUri: Uri? = null,
    val imageInfo: ImageInfo? = null,
    val cropRect: CropRect? = null,
    val isProcessing: Boolean = false,
    val output: ProcessedOutput? = null,
    val error: String? = null,
    val saveMessage: String? = null,
)
