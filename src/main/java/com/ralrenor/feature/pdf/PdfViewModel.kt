/*
 * Builds a multi-page PDF from images the user picked and saves it to a chosen document uri, with
 * selection, progress and outcome all kept in one state flow. The selection is edited by index
 * through remove and move calls, then read once when generatePdf starts. Each image is inspected
 * and downscaled to a JPEG through ImageProcessor, then decoded and drawn centred on its own
 * A4-sized page. The finished document is written to a cache file and passed to SaveGateway. An
 * image that fails to inspect, process or decode is skipped silently, so the PDF can have fewer
 * pages than were selected.
 */
package com.ralrenor.feature.pdf

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.storage.SaveGateway
import com.ralrenor.domain.engine.ImageProcessor
import com.ralrenor.domain.engine.ProcessingRequest
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ImageOperation
import com.ralrenor.domain.model.OutputOptions
import com.ralrenor.domain.model.ResolutionPolicy
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class PdfViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val imageProcessor: ImageProcessor,
    private val saveGateway: SaveGateway
) : ViewModel() {

    /**
     * Every update copies the current PdfState and replaces it, so fields that a call does not
     * name keep their earlier values.
     */
    private val _state = MutableStateFlow(PdfState())
    val state: StateFlow<PdfState> = _state.asStateFlow()

    fun onImagesSelected(uris: List<Uri>) {
        // Replaces the whole selection rather than appending to it, and clears any earlier error
        // or save message.
        _state.value = _state.value.copy(selectedUris = uris, error = null, saveMessage = null)
    }

    fun removeImage(index: Int) {
        // Only the entry at index is dropped, so a uri picked twice keeps its other copy.
        _state.value = _state.value.copy(selectedUris = _state.value.selectedUris.filterIndexed { i, _ -> i != index })
    }

    /**
     * At index 0 the target is -1, which swapImages rejects, so moving the first image up does
     * nothing.
     */
    fun moveImageUp(index: Int) = swapImages(index, index - 1)

    /**
     * At the last index the target equals the list size, so moving the last image down likewise
     * does nothing.
     */
    fun moveImageDown(index: Int) = swapImages(index, index + 1)

    /** An out-of-range index leaves the list unchanged. */
    private fun swapImages(from: Int, to: Int) {
        val uris = _state.value.selectedUris.toMutableList()
        if (from !in uris.indices || to !in uris.indices) return
        // uris[to] is read first, and the also block then writes uris[from] into slot to before
        // that read value lands in slot from. Two entries are exchanged without a temporary
        // variable.
        uris[from] = uris[to].also { uris[to] = uris[from] }
        _state.value = _state.value.copy(selectedUris = uris)
    }

    fun generatePdf(destinationUri: Uri) {
        // The list is read once, so edits to the selection made while generation runs do not
        // change this PDF.
        val uris = _state.value.selectedUris
        // With nothing selected, the state is left untouched and isProcessing stays false.
        if (uris.isEmpty()) return
        
        // The previous progress value and messages are reset before the background work starts.
        _state.value = _state.value.copy(isProcessing = true, progress = 0f, error = null, saveMessage = null)
        
        viewModelScope.launch(Dispatchers.Default) {
            // Made before the try, so a failure at any step can still close it.
            val pdfDocument = PdfDocument()
            try {
                // Sizes are in PDF points, and the page is 595 by 842.
                val pageWidth = 595 // A4 at 72 dpi
                val pageHeight = 842
                val maxImageSize = 1200
                
                for ((index, uri) in uris.withIndex()) {
                    // Progress is set before each image is worked on. With four images it reads 0,
                    // 0.25, 0.5 and 0.75, and it reaches 1 only after the loop ends.
                    _state.value = _state.value.copy(progress = index / uris.size.toFloat())
                    
                    val inspectResult = imageProcessor.inspect(uri)
                    if (inspectResult is AppResult.Success) {
                        // Process to a manageable size first, the longer side fitted to maxImageSize so
                        // the aspect ratio is kept
                        val fit = minOf(1f, maxImageSize.toFloat() / maxOf(inspectResult.value.width, inspectResult.value.height))
                        // For a 4000x3000 image, fit is 1200/4000 = 0.3, so the resize target is
                        // 1200x900. An image already within 1200 keeps fit 1 and is never
                        // enlarged.
                        val request = ProcessingRequest(
                            source = inspectResult.value,
                            operations = listOf(ImageOperation.Resize((inspectResult.value.width * fit).toInt(), (inspectResult.value.height * fit).toInt())),
                            output = OutputOptions(
                                format = ImageFormat.JPEG,
                                quality = 85,
                                resolutionPolicy = ResolutionPolicy.Balanced
                            ),
                            label = "pdf_page_$index"
                        )
                        
                        val result = imageProcessor.process(request)
                        if (result is AppResult.Success) {
                            val processedFile = result.value.file
                            val bitmap = BitmapFactory.decodeFile(processedFile.absolutePath)
                            
                            if (bitmap != null) {
                                // The page number comes from the selection index, so a skipped
                                // image leaves a gap in the numbers passed to the builder.
                                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, index + 1).create()
                                val page = pdfDocument.startPage(pageInfo)
                                val canvas = page.canvas
                                
                                // Fit image to page in aspect ratio preserving way
                                val scale = minOf(
                                    pageWidth.toFloat() / bitmap.width,
                                    pageHeight.toFloat() / bitmap.height
                                )
                                
                                // For a 1200x900 bitmap the scale is min(0.4958, 0.9356) = 0.4958.
                                // That gives about 595x446, with left 0 and top about 198, so the
                                // image is centred vertically.
                                val scaledWidth = bitmap.width * scale
                                val scaledHeight = bitmap.height * scale
                                
                                val left = (pageWidth - scaledWidth) / 2f
                                val top = (pageHeight - scaledHeight) / 2f
                                
                                // Fill background with white just in case
                                val paint = Paint().apply {
                                    color = Color.WHITE
                                }
                                canvas.drawRect(0f, 0f, pageWidth.toFloat(), pageHeight.toFloat(), paint)
                                
                                // save and restore limit the translate and scale to the bitmap
                                // draw only.
                                canvas.save()
                                canvas.translate(left, top)
                                canvas.scale(scale, scale)
                                canvas.drawBitmap(bitmap, 0f, 0f, null)
                                canvas.restore()
                                
                                pdfDocument.finishPage(page)
                                // The bitmap is freed as soon as its page is finished, so at most
                                // one decoded image is held at a time.
                                bitmap.recycle()
                            }
                            
                            // Cleanup temporary processed file
                            processedFile.delete()
                        }
                    }
                }
                
                // Set to 1 even when some images were skipped.
                _state.value = _state.value.copy(progress = 1.0f)
                
                // Write PDF to cache first
                val tempPdf = File(context.cacheDir, "temp_output.pdf")
                // The file write is moved to the IO dispatcher.
                withContext(Dispatchers.IO) {
                    FileOutputStream(tempPdf).use { out ->
                        pdfDocument.writeTo(out)
                    }
                }
                // Closed once its bytes are written, before the copy to the destination.
                pdfDocument.close()
                
                // Save to the chosen location via SaveGateway
                val saveResult = saveGateway.saveToDocument(tempPdf, destinationUri)
                
                // Cleanup temp pdf file
                tempPdf.delete()
                
                // The final state change is posted on the main dispatcher.
                withContext(Dispatchers.Main) {
                    if (saveResult is AppResult.Success) {
                        _state.value = _state.value.copy(isProcessing = false, saveMessage = "PDF Saved Successfully!")
                    } else {
                        _state.value = _state.value.copy(isProcessing = false, error = "Failed to save PDF.")
                    }
                }
                
            } catch (e: Exception) {
                // Any exception from inspecting, drawing, writing or saving ends up here.
                e.printStackTrace()
                // Releases the document's native resources; closing it again after a close is
                // harmless, and one that fails with a page still open is let go.
                runCatching { pdfDocument.close() }
                withContext(Dispatchers.Main) {
                    // Uses the exception's own message, or the fixed fallback text when it has
                    // none.
                    _state.value = _state.value.copy(isProcessing = false, error = e.localizedMessage ?: "Failed to generate PDF")
                }
            }
        }
    }
}
