/*
 * Describes one processing job: source image, operations to apply, output settings and a label.
 */
package com.ralrenor.domain.engine

import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ImageOperation
import com.ralrenor.domain.model.OutputOptions

data class ProcessingRequest(
    val source: ImageInfo,
    val operations: List<ImageOperation> = emptyList(),
    val output: OutputOptions,
    val label: String = "image",
)
