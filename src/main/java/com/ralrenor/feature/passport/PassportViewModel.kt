/*
 * Turns a chosen image into a passport-sized photo and saves it to the gallery, keeping all screen
 * data in one PassportState flow. Choosing an image clears earlier results and starts an
 * inspection, whose size details must arrive before processing can run. Processing works out a
 * pixel target from the preset and DPI, center-crops the source to that aspect ratio, adds a
 * resize and passes the request to the image processor. Saving uses only the output of a finished
 * run, and preset and DPI choices are kept when the image changes.
 */
package com.ralrenor.feature.passport

import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralrenor.core.common.AppResult
import com.ralrenor.core.domain.model.presets.OfficialPreset
import com.ralrenor.core.storage.FilenameGenerator
import com.ralrenor.core.storage.SaveGateway
import com.ralrenor.domain.engine.ImageProcessor
import com.ralrenor.domain.engine.ProcessingRequest
import com.ralrenor.domain.model.CropRect
import com.ralrenor.domain.model.ImageOperation
import com.ralrenor.domain.model.OutputOptions
import com.ralrenor.domain.model.ResolutionPolicy

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PassportViewModel @Inject constructor(
    private val imageProcessor: ImageProcessor,
    private val saveGateway: SaveGateway
) : ViewModel() {

    /**
     * Every update copies the current value, so fields not named in a copy keep their latest
     * values; the UI only gets the read-only view below.
     */
    private val _state = MutableStateFlow(PassportState())
    val state: StateFlow<PassportState> = _state.asStateFlow()

    /**
     * A null URI leaves state untouched. Otherwise the previous image's details, output, error and
     * save status are cleared, while preset and DPI stay.
     */
    fun onImageSelected(uri: Uri?) {
        if (uri == null) return
        _state.value = _state.value.copy(
            selectedImageUri = uri,
            imageInfo = null,
            output = null,
            error = null,
            saveStatus = null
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
                    _state.value = _state.value.copy(imageInfo = result.value)
                }
                is AppResult.Failure -> {
                    _state.value = _state.value.copy(error = "Could not read image details")
                }
            }
        }
    }

    fun onPresetSelected(preset: OfficialPreset) {
        _state.value = _state.value.copy(selectedPreset = preset)
    }

    fun onDpiSelected(dpi: Int) {
        _state.value = _state.value.copy(selectedDpi = dpi)
    }

    fun processPassport() {
        val currentState = _state.value
        if (currentState.selectedImageUri == null) return
        // Processing returns silently until inspection has stored imageInfo, since the crop needs
        // the source width and height.
        val info = currentState.imageInfo ?: return

        // Old output and messages are cleared before the coroutine starts, so the busy state shows
        // at once.
        _state.value = currentState.copy(isProcessing = true, output = null, error = null, saveStatus = null)

        viewModelScope.launch {
            val preset = currentState.selectedPreset
            val targetWidthPx: Int
            val targetHeightPx: Int

            // Minimum pixel sizes take priority over millimetre sizes, which become pixels at 25.4
            // mm per inch. If neither pair is complete, a fixed 600 by 600 is used. Example: 35 by
            // 45 mm at 300 DPI gives 413 by 531 px.
            if (preset.widthPxMin != null && preset.heightPxMin != null) {
                targetWidthPx = preset.widthPxMin
                targetHeightPx = preset.heightPxMin
            } else if (preset.widthMm != null && preset.heightMm != null) {
                targetWidthPx = ((preset.widthMm / 25.4) * currentState.selectedDpi).roundToInt()
                targetHeightPx = ((preset.heightMm / 25.4) * currentState.selectedDpi).roundToInt()
            } else {
                targetWidthPx = 600
                targetHeightPx = 600
            }

            val targetAspectRatio = targetWidthPx.toFloat() / targetHeightPx.toFloat()
            val sourceAspectRatio = info.width.toFloat() / info.height.toFloat()
            
            val cropWidth: Int
            val cropHeight: Int

            // The crop keeps the full length of the side that limits the target ratio. Example: a
            // 4000 by 3000 source is wider than 413/531 ≈ 0.778, so the height stays 3000 and the
            // width becomes 2333.
            if (sourceAspectRatio > targetAspectRatio) {
                cropHeight = info.height
                cropWidth = (cropHeight * targetAspectRatio).roundToInt()
            } else {
                cropWidth = info.width
                cropHeight = (cropWidth / targetAspectRatio).roundToInt()
            }

            // The crop is centred. With the numbers above, left is (4000 − 2333) / 2 = 833 by
            // integer division and top is 0. The rectangle then goes through clampTo with the
            // source size.
            val cropRect = CropRect(
                left = (info.width - cropWidth) / 2,
                top = (info.height - cropHeight) / 2,
                width = cropWidth,
                height = cropHeight
            ).clampTo(info.width, info.height)

            val operations = listOf(
                ImageOperation.Crop(cropRect),
                ImageOperation.Resize(targetWidthPx, targetHeightPx, allowUpscale = true)
            )

            val outputOptions = OutputOptions(
                format = preset.outputFormat,
                dpi = currentState.selectedDpi,
                targetSizeBytes = preset.maxFileSizeBytes,
                resolutionPolicy = ResolutionPolicy.Preserve
            )

            val request = ProcessingRequest(info, operations, outputOptions, "passport")
            
            when (val result = imageProcessor.process(request)) {
                is AppResult.Success -> {
                    // This copies the latest state rather than currentState, so edits made during
                    // processing are kept. The photo of an image replaced while it ran is dropped.
                    _state.value = _state.value.copy(isProcessing = false, output = result.value.takeIf { _state.value.selectedImageUri == info.uri })
                }
                is AppResult.Failure -> {
                    // A failure only clears the busy flag and sets a message, because any earlier
                    // output was already cleared when processing started.
                    _state.value = _state.value.copy(isProcessing = false, error = "Failed to create passport photo.")
                }
            }
        }
    }

    /**
     * Nothing happens without a processed output. The output is read here, once, so the coroutine
     * saves that file even if a later run replaces it.
     */
    fun saveImage() {
        val output = _state.value.output ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(saveStatus = "Saving...")
            val filename = FilenameGenerator.forTool("passport", output.format)
            
            when (val result = saveGateway.saveToGallery(output.file, filename, output.format)) {
                is AppResult.Success -> {
                    _state.value = _state.value.copy(saveStatus = "Saved to Gallery!")
                }
                is AppResult.Failure -> {
                    _state.value = _state.value.copy(saveStatus = "Failed to save image")
                }
            }
        }
    }
}
