/*
 * Abstracts image reading and processing: inspect turns a URI into an ImageInfo, which process
 * takes inside a ProcessingRequest, optionally reporting progress through a callback.
 */
package com.ralrenor.domain.engine

import android.net.Uri
import com.ralrenor.core.common.AppResult
import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ProcessedOutput
import com.ralrenor.domain.model.ProcessingProgress

interface ImageProcessor {
    suspend fun inspect(uri: Uri): AppResult<ImageInfo>

    suspend fun process(
        request: ProcessingRequest,
        onProgress: (ProcessingProgress) -> Unit = {},
    ): AppResult<ProcessedOutput>
}
