/*
 * Runs an image editor screen. It loads a reduced copy of a chosen image for preview, applies
 * exposure, contrast and saturation to it as sliders move, keeps an undo/redo list of adjustment
 * sets, and exports the adjusted full-size image to the gallery. Everything the UI reads is in one
 * EditorState flow that is replaced through copy, and background work on IO or Default posts its
 * results back on Main. One slider drag is expected to run onDragStart, then repeated
 * onLiveParametersChanged, then commitOperation, and this order is what yields one undo entry per
 * drag. Preview renders share one job handle, so a newer request cancels the pending one.
 */
package com.ralrenor.feature.editor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.data.database.HistoryDao
import com.ralrenor.core.data.database.HistoryEntity
import com.ralrenor.core.image.decode.BitmapDecoder
import com.ralrenor.core.image.decode.ImageSourceInspector
import com.ralrenor.core.image.operation.PixelFilters
import com.ralrenor.core.storage.FilenameGenerator
import com.ralrenor.core.storage.SaveGateway
import com.ralrenor.domain.model.ImageFormat
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt supplies the constructor arguments. The application context is used only to reach cacheDir
 * for the export temp file.
 */
@HiltViewModel
class EditorViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val inspector: ImageSourceInspector,
    private val decoder: BitmapDecoder,
    private val saveGateway: SaveGateway,
    private val historyDao: HistoryDao
) : ViewModel() {

    /**
     * Every change goes through update, which applies the lambda atomically, so edits made from
     * Main and from background coroutines do not overwrite each other.
     */
    private val _state = MutableStateFlow(EditorState())
    val state: StateFlow<EditorState> = _state.asStateFlow()

    /**
     * Shared by live slider renders and undo, redo and reset renders. Starting any render cancels
     * the previous one, so an outdated preview does not replace a newer one.
     */
    private var renderJob: Job? = null

    fun onImageSelected(uri: Uri?) {
        // A null uri leaves the current image, preview and history untouched.
        if (uri == null) return
        // Clears the output, error and adjustments (with their undo history) from the previous
        // image and marks loading until decoding finishes.
        _state.update { it.copy(sourceUri = uri, isProcessing = true, outputUri = null, errorMessage = null, history = listOf(EditParameters()), historyIndex = 0) }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val infoRes = inspector.inspect(uri)
                if (infoRes is AppResult.Success) {
                    val info = infoRes.value
                    // Asks the decoder for a 1024 by 1024 target, so each slider move filters a
                    // small bitmap. applyAndSave decodes the source again without these limits.
                    val decodeRes = decoder.decode(info, requiredWidth = 1024, requiredHeight = 1024)
                    if (decodeRes is AppResult.Success) {
                        val initialBitmap = decodeRes.value.bitmap
                        withContext(Dispatchers.Main) {
                            // An image replaced while it decoded is not shown over the new one.
                            if (_state.value.sourceUri != uri) return@withContext
                            _state.update { it.copy(originalBitmap = initialBitmap, previewBitmap = initialBitmap, isProcessing = false) }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            _state.update { it.copy(isProcessing = false, errorMessage = "Failed to decode image") }
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        _state.update { it.copy(isProcessing = false, errorMessage = "Failed to read image info") }
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    _state.update { it.copy(isProcessing = false, errorMessage = e.localizedMessage) }
                }
            }
        }
    }

    /**
     * Called on continuous movement of sliders. Does not push new undo history entries.
     */
    fun onLiveParametersChanged(exposure: Float, contrast: Float, saturation: Float) {
        // The converted parameters are used both for the history entry and for the render below,
        // so the two stay in step.
        val newParams = EditParameters.fromUiValues(exposure, contrast, saturation)
        _state.update { currentState ->
            // Overwrite the current history node with the live parameters
            val history = currentState.history.toMutableList()
            // Live slider values overwrite the entry at historyIndex instead of adding
            // one. The values from before the drag stay one step back because onDragStart
            // pushed a copy first. This is done at once, so commitOperation sees the final values.
            history[currentState.historyIndex] = newParams
            currentState.copy(history = history)
        }
        renderJob?.cancel()
        // Because each call cancels the job that is still waiting in delay, only the last change
        // in a burst renders. For example, changes at 0, 30 and 60 ms produce a single render that
        // starts at about 110 ms.
        renderJob = viewModelScope.launch(Dispatchers.Default) {
            delay(50) // Debounce
            // The bitmap is read after the debounce. With no image loaded, nothing renders.
            val origin = _state.value.originalBitmap ?: return@launch
            // Filtering always starts from originalBitmap and never from the last preview, so
            // adjustments do not compound.
            val processed = PixelFilters.adjust(origin, newParams.exposure, newParams.contrast, newParams.saturation)
            withContext(Dispatchers.Main) {
                _state.update { it.copy(previewBitmap = processed) }
            }
        }
    }

    /**
     * Called at drag start to save current parameters into undo history.
     */
    fun onDragStart() {
        _state.update { currentState ->
            val currentParams = currentState.currentParameters
            // Any redo entries past the current index are dropped before the copy is pushed. For
            // example, with [A,B,C] at index 1 this gives [A,B,B] at index 2, and the drag then
            // overwrites the last entry.
            val activeHistory = currentState.history.take(currentState.historyIndex + 1).toMutableList()
            activeHistory.add(currentParams)
            currentState.copy(
                history = activeHistory,
                historyIndex = activeHistory.size - 1
            )
        }
    }

    /**
     * Clean up identical states that shouldn't trigger an undo record
     */
    fun commitOperation() {
        // After a drag, the current entry is the last one. If the drag ended on the values it
        // started with, for example [A,B,B] at index 2, the copy is dropped to give [A,B] at index
        // 1, so a drag that changed nothing leaves no undo step.
        _state.update { currentState ->
            if (currentState.historyIndex > 0) {
                val lastPushed = currentState.history[currentState.historyIndex]
                val previous = currentState.history[currentState.historyIndex - 1]
                if (lastPushed == previous) {
                    // Remove duplicate
                    val clearedHistory = currentState.history.dropLast(1)
                    currentState.copy(
                        history = clearedHistory,
                        historyIndex = clearedHistory.size - 1
                    )
                } else currentState
            } else currentState
        }
    }

    fun undo() {
        if (!_state.value.canUndo) return
        // The index is computed after the canUndo guard. Only historyIndex moves, and the list is
        // kept so that redo can step forward again.
        val nextIndex = _state.value.historyIndex - 1
        _state.update { it.copy(historyIndex = nextIndex) }
        applyCurrentStateToPreview()
    }

    fun redo() {
        // The mirror of undo. The entries past the index survive until onDragStart or reset cuts
        // them off.
        if (!_state.value.canRedo) return
        val nextIndex = _state.value.historyIndex + 1
        _state.update { it.copy(historyIndex = nextIndex) }
        applyCurrentStateToPreview()
    }

    fun reset() {
        val defaultParams = EditParameters()
        // A reset that would change nothing adds no entry.
        if (_state.value.currentParameters == defaultParams) return

        // Reset is added as a new entry after the redo branch is cut, so it can itself be undone.
        _state.update { currentState ->
            val activeHistory = currentState.history.take(currentState.historyIndex + 1).toMutableList()
            activeHistory.add(defaultParams)
            currentState.copy(
                history = activeHistory,
                historyIndex = activeHistory.size - 1
            )
        }
        applyCurrentStateToPreview()
    }

    private fun applyCurrentStateToPreview() {
        renderJob?.cancel()
        // The pending render is cancelled before the bitmap check, so a queued live render is
        // dropped even when no image is loaded.
        val currentOriginal = _state.value.originalBitmap ?: return
        val params = _state.value.currentParameters
        
        // Unlike live changes there is no debounce. The bitmap and parameters are captured before
        // launch, so the render uses the values present when it was requested.
        renderJob = viewModelScope.launch(Dispatchers.Default) {
            val processed = PixelFilters.adjust(currentOriginal, params.exposure, params.contrast, params.saturation)
            withContext(Dispatchers.Main) {
                _state.update { it.copy(previewBitmap = processed) }
            }
        }
    }

    fun applyAndSave() {
        // Export needs a source uri and does nothing without one.
        val uri = _state.value.sourceUri ?: return
        // The parameters are captured now, so slider moves during a running export do not change
        // its output.
        val params = _state.value.currentParameters
        _state.update { it.copy(isProcessing = true, errorMessage = null) }

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Must load full-resolution bitmap to process on export
                val infoRes = inspector.inspect(uri)
                // Throwing here leads to the catch below, which shows the exception message as
                // errorMessage and clears isProcessing.
                if (infoRes !is AppResult.Success) throw Exception("Could not read original image info")
                val fullBitmapRes = decoder.decode(infoRes.value) // Full res
                if (fullBitmapRes !is AppResult.Success) throw Exception("Could not load original image")
                val fullBitmap = fullBitmapRes.value.bitmap

                val resultBitmap = PixelFilters.adjust(
                    fullBitmap,
                    brightness = params.exposure,
                    contrast = params.contrast,
                    saturation = params.saturation
                )

                // Write to temp
                val tempFile = File(context.cacheDir, "editor_out_${System.currentTimeMillis()}.jpg")
                // Written as JPEG at quality 95 to match the ImageFormat.JPEG given to the gallery
                // save and the filename generator.
                tempFile.outputStream().use { out ->
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
                }

                val suggestedName = FilenameGenerator.forTool("edited", ImageFormat.JPEG)
                val saveRes = saveGateway.saveToGallery(tempFile, suggestedName, ImageFormat.JPEG)
                // The gallery keeps its own copy, so the temp file is removed whatever the save gave.
                tempFile.delete()
                if (saveRes is AppResult.Success) {
                    withContext(Dispatchers.Main) {
                        // The state shows the saved uri before the history insert, so the UI does
                        // not wait on the database.
                        _state.update { it.copy(isProcessing = false, outputUri = saveRes.value.uri) }
                    }
                    try {
                        // The original size comes from the inspection at the start of export, and
                        // the result size comes from the save gateway.
                        historyDao.insert(
                            HistoryEntity(
                                sourceUri = uri.toString(),
                                resultUri = saveRes.value.uri.toString(),
                                operationType = "Editor",
                                timestamp = System.currentTimeMillis(),
                                originalSizeBytes = infoRes.value.sizeBytes,
                                resultSizeBytes = saveRes.value.sizeBytes
                            )
                        )
                    } catch (e: Exception) {
                        // A failed history record does not fail the save
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        _state.update { it.copy(isProcessing = false, errorMessage = "Failed to save image") }
                    }
                }
            } catch (e: Exception) {
                // This catch covers inspection, decoding, filtering, the file write and the
                // gateway call, and it ends every failure by clearing isProcessing.
                withContext(Dispatchers.Main) {
                    _state.update { it.copy(isProcessing = false, errorMessage = e.localizedMessage) }
                }
            }
        }
    }
}
