/*
 * Drives a batch run. Selected URIs are handed to BatchProcessor, which owns the item list and the
 * processing flag that this class re-exposes. The target size is kept as digit-only text and
 * parsed when a run starts. Saving writes each successful output to the gallery, records a history
 * row for it, and reports progress in saveMessage.
 */
package com.ralrenor.feature.batch

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.data.database.HistoryDao
import com.ralrenor.core.data.database.HistoryEntity
import com.ralrenor.core.storage.FilenameGenerator
import com.ralrenor.core.storage.SaveGateway
import com.ralrenor.domain.engine.BatchItemStatus
import com.ralrenor.domain.engine.BatchProcessor
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BatchViewModel @Inject constructor(
    private val processor: BatchProcessor,
    private val saveGateway: SaveGateway,
    private val historyDao: HistoryDao,
) : ViewModel() {

    private val _state = MutableStateFlow(BatchState())
    val state: StateFlow<BatchState> = _state.asStateFlow()

    /**
     * These flows are passed through from the processor, so item status comes from processor
     * state, not from _state.
     */
    val items: StateFlow<List<BatchItemStatus>> = processor.items
    val isProcessing: StateFlow<Boolean> = processor.isProcessing

    fun onImagesSelected(uris: List<Uri>) {
        // An empty selection leaves the current items and message unchanged.
        if (uris.isEmpty()) return
        processor.setItems(uris)
        _state.update { it.copy(saveMessage = null) }
    }

    fun onTargetSizeChange(sizeKb: String) {
        // Empty text is accepted so the field can be cleared, but any non-digit rejects the whole
        // edit; for example, "12a" keeps the previous value.
        if (sizeKb.isNotEmpty() && sizeKb.any { !it.isDigit() }) return
        _state.update { it.copy(targetSizeKb = sizeKb) }
    }

    fun startBatch() {
        // Empty text, or a number too large for Long, parses to null and aborts. "0" parses but is
        // stopped by the next check.
        val targetSize = _state.value.targetSizeKb.toLongOrNull() ?: return
        if (targetSize <= 0L) return

        viewModelScope.launch {
            processor.processAll(targetSize)
        }
    }

    fun saveAll() {
        // This snapshot is taken before launching, so items that finish after the call are not
        // saved in this pass.
        val completed = items.value.filter { it.state == BatchItemStatus.State.Success && it.output != null }
        if (completed.isEmpty()) return

        viewModelScope.launch {
            _state.update { it.copy(saveMessage = "Saving ${completed.size} images...") }
            var successCount = 0
            for (item in completed) {
                val output = item.output!!
                val filename = FilenameGenerator.forTool(
                    toolLabel = "batch",
                    format = output.format,
                )
                val saveResult = saveGateway.saveToGallery(output.file, filename, output.format)
                if (saveResult is AppResult.Success) {
                    successCount++
                    // Record the saved file in history
                    try {
                        // A failed insert is swallowed, so it neither stops the loop nor lowers
                        // successCount, which counts gallery saves only.
                        historyDao.insert(
                            HistoryEntity(
                                sourceUri = item.uri.toString(),
                                resultUri = saveResult.value.uri.toString(),
                                operationType = "Batch Compressor",
                                timestamp = System.currentTimeMillis(),
                                originalSizeBytes = output.sourceInfo.sizeBytes,
                                resultSizeBytes = saveResult.value.sizeBytes
                            )
                        )
                    } catch (_: Exception) {}
                }
            }
            // Failed gallery saves show only through the count, for example "Successfully saved 3
            // of 5".
            _state.update { it.copy(saveMessage = "Successfully saved $successCount of ${completed.size}") }
        }
    }
}
