/*
 * Runs the crop flow by holding one MutableStateFlow of CropperState, replacing it by copy on each
 * change and exposing it read-only. Picking a URI clears earlier results and launches an inspect,
 * whose success fills imageInfo and a starting cropRect. cropImage needs an image, imageInfo and
 * cropRect, then sends one Crop to ImageProcessor with JPEG output. saveImage then writes that
 * output through SaveGateway. The coroutines re-read state after suspending, so later edits
 * survive and results for a replaced image are dropped.
 */
package com.ralrenor.feature.cropper

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.storage.FilenameGenerator
import com.ralrenor.core.storage.SaveGateway
import com.ralrenor.domain.engine.ImageProcessor
import com.ralrenor.domain.engine.ProcessingRequest
import com.ralrenor.domain.model.CropRect
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ImageOperation
import com.ralrenor.domain.model.OutputOptions
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CropperViewModel @Inject constructor(
    private val imageProcessor: ImageProcessor,
    private val saveGateway: SaveGateway,
) : ViewModel() {

    /**
     * Every update copies the current value, so fields not named in a copy keep what they had.
     */
    private val _state = MutableStateFlow(CropperState())
    val state: StateFlow<CropperState> = _state.asStateFlow()

    fun onImageSelected(uri: Uri?) {
        // A null URI leaves the whole state as it was.
        if (uri == null) return
        // Clears results tied to the previous image; imageInfo and cropRect stay null until
        // inspection succeeds, so cropImage returns early meanwhile.
        _state.value = _state.value.copy(
            selectedImageUri = uri,
            imageInfo = null,
            cropRect = null,
            output = null,
            error = null,
        )
        inspectImage(uri)
    }

    private fun inspectImage(uri: Uri) {
        viewModelScope.launch {
            val result = imageProcessor.inspect(uri)
            // The result of an image replaced while it was inspected is dropped.
            if (_state.value.selectedImageUri != uri) return@launch
            when (result) {
                is AppResult.Success -> {
                    val info = result.value
                    _state.value = _state.value.copy(
                        imageInfo = info,
                        cropRect = CropRect.full(info.width, info.height),
                    )
                }
                is AppResult.Failure -> {
                    // Only error is set and imageInfo stays null, so cropImage remains a no-op for
                    // this image.
                    _state.value = _state.value.copy(
                        error = "Could not read image details",
                    )
                }
            }
        }
    }

    fun onCropRectChanged(rect: CropRect) {
        _state.value = _state.value.copy(cropRect = rect)
    }

    fun cropImage() {
        val currentState = _state.value
        // Each of these three guards returns without touching state, so no processing flag is
        // raised.
        if (currentState.selectedImageUri == null) return
        
        val info = currentState.imageInfo ?: return
        val cropRect = currentState.cropRect ?: return

        // isProcessing is raised before launch and lowered on both result branches below.
        _state.value = currentState.copy(isProcessing = true, output = null, error = null)

        viewModelScope.launch {
            // The request always holds a single Crop of the rect read before launch, asking for
            // JPEG output labelled cropped.
            val request = ProcessingRequest(
                source = info,
                operations = listOf(ImageOperation.Crop(cropRect)),
                output = OutputOptions(format = ImageFormat.JPEG),
                label = "cropped",
            )

            when (val result = imageProcessor.process(request)) {
                is AppResult.Success -> {
                    // Reads fresh state, not currentState, so edits made while processing are
                    // kept. The crop of an image replaced while it ran is dropped.
                    _state.value = _state.value.copy(
                        isProcessing = false,
                        output = result.value.takeIf { _state.value.selectedImageUri == info.uri },
                    )
                }
                is AppResult.Failure -> {
                    _state.value = _state.value.copy(
                        isProcessing = false,
                        error = "Failed to crop image.",
                    )
                }
            }
        }
    }

    fun saveImage() {
        val output = _state.value.output ?: return
        viewModelScope.launch {
            // Set inside the coroutine, this message is then overwritten with the save outcome.
            _state.value = _state.value.copy(saveMessage = "Saving...")
            val filename = FilenameGenerator.forTool("cropped", output.format)
            val result = saveGateway.saveToGallery(output.file, filename, output.format)
            when (result) {
                is AppResult.Success -> {
                    _state.value = _state.value.copy(saveMessage = "Saved to Gallery!")
                }
                is AppResult.Failure -> {
                    _state.value = _state.value.copy(saveMessage = "Failed to save image")
                }
            }
        }
    }
}
