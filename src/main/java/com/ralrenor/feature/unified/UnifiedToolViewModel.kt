/*
 * Backs a set of single-image tools with one state flow that every handler replaces through a
 * copy. Picking an image clears earlier results, keeps the entered tool settings and starts an
 * inspection whose result, imageInfo, processImage needs before it will run. processImage turns
 * the settings into resize operations and output options for the tool route and passes them to
 * imageProcessor. saveImage writes the current output to the gallery and records a history row.
 * Text reading and background removal run the two ML Kit clients on the IO dispatcher, and
 * onCleared closes both. Each async step checks selectedImageUri so that results for a replaced
 * image are discarded.
 */
package com.ralrenor.feature.unified

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.data.database.HistoryDao
import com.ralrenor.core.data.database.HistoryEntity
import com.ralrenor.core.storage.FilenameGenerator
import com.ralrenor.core.storage.SaveGateway
import com.ralrenor.core.ui.navigation.Screen
import com.ralrenor.domain.engine.ImageProcessor
import com.ralrenor.domain.engine.ProcessingRequest
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ImageOperation
import com.ralrenor.domain.model.OutputOptions
import com.ralrenor.domain.model.ProcessedOutput
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@HiltViewModel
class UnifiedToolViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val imageProcessor: ImageProcessor,
    private val saveGateway: SaveGateway,
    private val historyDao: HistoryDao
) : ViewModel() {
    /**
     * The single source of UI state; handlers write to it from the main thread, while the ML Kit
     * coroutines write from IO through update.
     */
    private val _state = MutableStateFlow(UnifiedToolState())
    val state: StateFlow<UnifiedToolState> = _state.asStateFlow()

    /**
     * The foreground bitmap is switched on here because processBackgroundRemoval reads
     * foregroundBitmap from the result.
     */
    private val subjectSegmenter: SubjectSegmenter = SubjectSegmentation.getClient(
        SubjectSegmenterOptions.Builder()
            .enableForegroundBitmap()
            .build()
    )
    /**
     * Created once per ViewModel and closed in onCleared, like the segmenter.
     */
    private val textRecognizer: TextRecognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)

    // Parameter validation handlers
    fun onImageSelected(uri: Uri?) {
        // A null uri leaves the current image and all results in place.
        if (uri == null) return
        // A fresh state, not a copy, so imageInfo, output, errors, text and cut-out go back to
        // their defaults while the six tool settings carry over.
        _state.value = UnifiedToolState(
            selectedImageUri = uri,
            targetFormat = _state.value.targetFormat,
            targetSizeKb = _state.value.targetSizeKb,
            targetWidth = _state.value.targetWidth,
            targetHeight = _state.value.targetHeight,
            maintainAspectRatio = _state.value.maintainAspectRatio,
            targetDpi = _state.value.targetDpi
        )
        // Automatically inspect
        inspectImage(uri)
    }

    /**
     * Fills imageInfo, which processImage needs; until this finishes, processImage returns without
     * doing anything.
     */
    private fun inspectImage(uri: Uri) {
        viewModelScope.launch {
            val res = imageProcessor.inspect(uri)
            // The result of an image replaced while it was inspected is dropped.
            if (_state.value.selectedImageUri != uri) return@launch
            when (res) {
                is AppResult.Success -> {
                    _state.value = _state.value.copy(imageInfo = res.value)
                }
                is AppResult.Failure -> {
                    // imageInfo stays null on failure, so processImage cannot run for this image.
                    _state.value = _state.value.copy(error = "Could not read image details")
                }
            }
        }
    }

    fun onTargetSizeChanged(sizeKb: String) {
        // Accepts only an empty string, so the field can be cleared, or all digits; input such as
        // "12a" is ignored and the old value stays.
        if (sizeKb.isEmpty() || sizeKb.all { it.isDigit() }) {
            _state.value = _state.value.copy(targetSizeKb = sizeKb)
        }
    }

    fun onTargetWidthChanged(width: String) {
        if (width.isEmpty() || width.all { it.isDigit() }) {
            _state.value = _state.value.copy(targetWidth = width)
        }
    }

    fun onTargetHeightChanged(height: String) {
        if (height.isEmpty() || height.all { it.isDigit() }) {
            _state.value = _state.value.copy(targetHeight = height)
        }
    }

    fun onMaintainAspectRatioChanged(maintain: Boolean) {
        _state.value = _state.value.copy(maintainAspectRatio = maintain)
    }

    fun onTargetDpiChanged(dpi: String) {
        if (dpi.isEmpty() || dpi.all { it.isDigit() }) {
            _state.value = _state.value.copy(targetDpi = dpi)
        }
    }

    fun onTargetFormatChanged(format: ImageFormat) {
        _state.value = _state.value.copy(targetFormat = format)
    }

    // Core processing
    fun processImage(toolRoute: String) {
        // A snapshot: the coroutine reads every setting from it, so edits made after this call do
        // not affect this run.
        val currentState = _state.value
        if (currentState.selectedImageUri == null) return
        // With no imageInfo yet, this returns silently and does not set isProcessing.
        val info = currentState.imageInfo ?: return
        // Clears the previous output and save status so the UI doesn't show stale results while
        // this run is going.
        _state.value = currentState.copy(isProcessing = true, error = null, output = null, saveStatus = null)

        viewModelScope.launch {
            val operations = mutableListOf<ImageOperation>()
            var outputOptions = OutputOptions(format = currentState.targetFormat)

            when (toolRoute) {
                Screen.Compressor.route -> {
                    // Kilobytes become bytes: "200" gives 204800, while an empty field gives null
                    // and the error below.
                    val targetBytes = currentState.targetSizeKb.toLongOrNull()?.let { it * 1024 }
                    if (targetBytes == null || targetBytes <= 0) {
                        _state.value = _state.value.copy(isProcessing = false, error = "Please enter a valid target size")
                        return@launch
                    }
                    outputOptions = outputOptions.copy(targetSizeBytes = targetBytes)
                }
                Screen.Resizer.route -> {
                    val w = currentState.targetWidth.toIntOrNull()
                    val h = currentState.targetHeight.toIntOrNull()
                    // One dimension is enough; only both being missing or non-numeric is rejected.
                    if (w == null && h == null) {
                        _state.value = _state.value.copy(isProcessing = false, error = "Please enter width or height")
                        return@launch
                    }
                    
                    // A missing dimension defaults to the source's own size.
                    var finalW = w ?: info.width
                    var finalH = h ?: info.height
                    
                    // If maintain aspect ratio is active and only one dimension is given, calculate the other
                    if (currentState.maintainAspectRatio && w != null && h == null) {
                        // Example: source 4000x3000 has aspect 1.333, and width 800 gives height
                        // (800 / 1.333).toInt() = 600, with fractions truncated. If both are
                        // given, or the ratio is off, the values are used as they are.
                        val aspect = info.width.toFloat() / info.height.toFloat()
                        finalH = (finalW / aspect).toInt()
                    } else if (currentState.maintainAspectRatio && h != null && w == null) {
                        val aspect = info.width.toFloat() / info.height.toFloat()
                        finalW = (finalH * aspect).toInt()
                    }
                    
                    operations.add(ImageOperation.Resize(width = finalW, height = finalH))
                }
                // No operations; only the format from outputOptions changes the image.
                Screen.Converter.route -> {
                    // Just write output with target format
                }
                Screen.Dpi.route -> {
                    val dpi = currentState.targetDpi.toIntOrNull()
                    // Zero, negative and non-numeric input are all rejected.
                    if (dpi == null || dpi <= 0) {
                        _state.value = _state.value.copy(isProcessing = false, error = "Please enter a valid DPI")
                        return@launch
                    }
                    outputOptions = outputOptions.copy(dpi = dpi)
                }
                // Every field is optional here: a resize is added only when both width and height
                // parse, and the size field is passed through even when it is null or zero,
                // without the check the compressor makes.
                Screen.Signature.route -> {
                    val targetBytes = currentState.targetSizeKb.toLongOrNull()?.let { it * 1024 }
                    
                    val w = currentState.targetWidth.toIntOrNull()
                    val h = currentState.targetHeight.toIntOrNull()
                    if (w != null && h != null) {
                        operations.add(ImageOperation.Resize(width = w, height = h))
                    }
                    
                    outputOptions = outputOptions.copy(targetSizeBytes = targetBytes)
                }
            }

            // The request always uses the inspected info for the image chosen when processing
            // started, not the current one.
            val req = ProcessingRequest(
                source = info,
                operations = operations,
                output = outputOptions,
                label = "processed"
            )

            val procRes = imageProcessor.process(req)
            // Failure sets the error without the stale-image check that success makes.
            when (procRes) {
                is AppResult.Success -> {
                    // The output of an image replaced while it was processed is dropped.
                    _state.value = _state.value.copy(
                        isProcessing = false,
                        output = procRes.value.takeIf { _state.value.selectedImageUri == info.uri }
                    )
                }
                is AppResult.Failure -> {
                    _state.value = _state.value.copy(
                        isProcessing = false,
                        error = "Failed to process image."
                    )
                }
            }
        }
    }

    fun saveImage(toolRoute: String) {
        // Output may come from processImage or from background removal; with neither there is
        // nothing to save.
        val procOutput = _state.value.output ?: return
        viewModelScope.launch {
            _state.value = _state.value.copy(saveStatus = "Saving...")
            // The file name depends on the tool route and the output format.
            val naming = FilenameGenerator.forTool(toolRoute, procOutput.format)
            val saveRes = saveGateway.saveToGallery(procOutput.file, naming, procOutput.format)
            // The status message goes to the UI first; the history row is written only after a
            // successful gallery save.
            if (saveRes is AppResult.Success) {
                _state.value = _state.value.copy(saveStatus = "Saved to Gallery!")
                // A failed history write is ignored and the status stays "Saved to Gallery!".
                try {
                    historyDao.insert(
                        HistoryEntity(
                            sourceUri = _state.value.selectedImageUri.toString(),
                            resultUri = saveRes.value.uri.toString(),
                            operationType = toolRoute,
                            timestamp = System.currentTimeMillis(),
                            originalSizeBytes = _state.value.imageInfo?.sizeBytes ?: 0L,
                            resultSizeBytes = saveRes.value.sizeBytes
                        )
                    )
                } catch (e: Exception) {}
            } else {
                _state.value = _state.value.copy(saveStatus = "Failed to save image")
            }
        }
    }

    /**
     * Clears the OCR text, cut-out and error but leaves output, so a processed result can still be
     * saved.
     */
    fun clearResult() {
        _state.value = _state.value.copy(extractedText = null, bgRemovedBitmap = null, error = null)
    }

    // OCR Processing
    fun processOcr() {
        // Reads the image by its URI, so this works before inspection has finished.
        val uri = _state.value.selectedImageUri ?: return
        _state.value = _state.value.copy(isProcessing = true, error = null, extractedText = null)

        // IO, because InputImage.fromFilePath reads the image data from the content resolver.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val image = InputImage.fromFilePath(context, uri)
                val task = textRecognizer.process(image)
                // await suspends until the ML Kit task completes and throws if it fails, which
                // lands in the catch below.
                val visionText = task.await()
                // The text of an image replaced while it was read is dropped.
                if (_state.value.selectedImageUri != uri) return@launch
                val textContent = visionText.text
                // update, not a read and a write, so a setting changed on the main thread meanwhile
                // is kept.
                _state.update {
                    // Empty recognition gives a fixed message, so a success always leaves non-null
                    // text for the UI.
                    it.copy(
                        isProcessing = false,
                        extractedText = if (textContent.isEmpty()) "No text found in this image." else textContent
                    )
                }
            } catch (e: Exception) {
                // Unlike success, this runs even if the image was replaced; a null message shows
                // as "null" in the text.
                _state.update {
                    it.copy(
                        isProcessing = false,
                        error = "Failed to extract text: ${e.message}"
                    )
                }
            }
        }
    }

    // Background Removal Processing
    fun processBackgroundRemoval() {
        // Like OCR, this reads straight from the URI and does not wait for imageInfo.
        val uri = _state.value.selectedImageUri ?: return
        _state.value = _state.value.copy(isProcessing = true, error = null, bgRemovedBitmap = null)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val image = InputImage.fromFilePath(context, uri)
                // Any exception from decoding or segmenting is caught below as a failure message.
                val result = subjectSegmenter.process(image).await()
                // The cut-out of an image replaced while it was segmented is dropped.
                if (_state.value.selectedImageUri != uri) return@launch
                val bmp = result.foregroundBitmap
                // A null foreground bitmap is treated as no clear subject rather than as an error.
                if (bmp != null) {
                    // The cut-out is kept as a PNG output too, so it is saved and recorded like every
                    // other result.
                    val file = File(context.cacheDir, "cutout_${System.currentTimeMillis()}.png")
                    // PNG is lossless, so the quality of 100 has no effect, and the alpha of the
                    // cut-out is kept.
                    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    // The output is set only when imageInfo is present; otherwise the bitmap is
                    // shown but saveImage has nothing to save.
                    _state.update { state ->
                        state.copy(
                            isProcessing = false,
                            bgRemovedBitmap = bmp,
                            output = state.imageInfo?.let { ProcessedOutput(file, file.length(), bmp.width, bmp.height, ImageFormat.PNG, null, null, it) }
                        )
                    }
                } else {
                    _state.update {
                        it.copy(
                            isProcessing = false,
                            error = "Could not detect a clear subject in this image."
                        )
                    }
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isProcessing = false,
                        error = "Background removal failed: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Both ML Kit clients hold native resources and must not be used after this point.
     */
    override fun onCleared() {
        super.onCleared()
        subjectSegmenter.close()
        textRecognizer.close()
    }
}
