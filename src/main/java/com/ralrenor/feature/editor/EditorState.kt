/*
 * Snapshot of editor state: the source and preview images, a history of parameter sets with a
 * cursor for undo and redo, and processing, output and error status.
 */
package com.ralrenor.feature.editor

import android.graphics.Bitmap
import android.net.Uri

data class EditorState(
    val sourceUri: Uri? = null,
    val originalBitmap: Bitmap? = null,
    val previewBitmap: Bitmap? = null,
    val history: List<EditParameters> = listOf(EditParameters()),
    val historyIndex: Int = 0,
    val isProcessing: Boolean = false,
    val outputUri: Uri? = null,
    val errorMessage: String? = null,
) {
    /**
     * An index outside the history yields default parameters instead of throwing.
     */
    val currentParameters: EditParameters get() = history.getOrNull(historyIndex) ?: EditParameters()
    val canUndo: Boolean get() = historyIndex > 0
    val canRedo: Boolean get() = historyIndex < history.lastIndex
}
