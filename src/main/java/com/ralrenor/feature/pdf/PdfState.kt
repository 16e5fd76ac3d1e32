/*
 * Immutable snapshot of the PDF screen: the chosen file URIs, processing progress, and any error
 * or save message.
 */
package com.ralrenor.feature.pdf

import android.net.Uri

data class PdfState(
    val selectedUris: List<Uri> = emptyList(),
    val isProcessing: Boolean = false,
    val progress: Float = 0f,
    val error: String? = null,
    val saveMessage: String? = null
)
