/*
 * Crop tool screen. It reads the view model's state, draws the selected image in a box with the
 * image's aspect ratio, and draws the crop rectangle over it. Drags on the box are turned from
 * view pixels into image pixels and sent to the view model as a new CropRect. The Crop and Save
 * buttons hand their work to the view model, and its output, error and save messages are shown
 * below.
 */
package com.ralrenor.feature.cropper

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil3.compose.AsyncImage
import com.ralrenor.core.ui.components.PixelKitButton
import com.ralrenor.core.ui.components.PixelKitCard
import com.ralrenor.core.ui.components.PixelKitTopBar
import com.ralrenor.domain.model.CropRect
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Crop tool: pick an image, drag the corners of the crop rectangle shown over it, crop, then save.
 */
@Composable
fun CropperScreen(
    onBack: () -> Unit,
    viewModel: CropperViewModel = hiltViewModel()
) {
    // Collected from the view model's state flow, so every state change recomposes the screen.
    val state by viewModel.state.collectAsState()
    // The system picker returns a null Uri when the user cancels, and that null is passed on to
    // onImageSelected unchanged.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        viewModel.onImageSelected(uri)
    }

    Scaffold(topBar = { PixelKitTopBar(title = "Crop Image", onBack = onBack) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            PixelKitButton(onClick = { galleryLauncher.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
                Text("Select Image")
            }
            val info = state.imageInfo
            val rect = state.cropRect
            // The image and the crop overlay are shown only once both the image's size and a crop
            // rectangle are known.
            if (info != null && rect != null) {
                // The box has the image's aspect ratio, so one scale maps view pixels to image pixels
                // on both axes. A drag moves the corner of the rectangle nearest to where it starts.
                Box(
                    Modifier.fillMaxWidth().aspectRatio(info.aspectRatio).pointerInput(info) {
                        // Image pixels per view pixel, read when the gesture block starts. A 4000
                        // px wide image in a 1000 px wide box gives 4. The block restarts only
                        // when info changes.
                        val scale = info.width / size.width.toFloat()
                        // The edges of the rectangle in image pixels, shared by onDragStart and
                        // the drag callback. They are floats so that small drag steps add up
                        // without being lost to rounding.
                        var left = 0f
                        var top = 0f
                        var right = 0f
                        var bottom = 0f
                        // Chosen at the start of each drag and kept for the whole drag.
                        var moveLeft = false
                        var moveTop = false
                        // The start of a drag reads viewModel.state.value, not the captured rect,
                        // because this block is not restarted when the rectangle changes. It falls
                        // back to the full image. Example: with a rect from 0 to 4000 and scale 4,
                        // a touch at x = 300 maps to 1200, which is below the centre of 2000, so
                        // the left edge moves.
                        detectDragGestures(onDragStart = { start ->
                            val current = viewModel.state.value.cropRect ?: CropRect.full(info.width, info.height)
                            left = current.left.toFloat()
                            top = current.top.toFloat()
                            right = current.right.toFloat()
                            bottom = current.bottom.toFloat()
                            moveLeft = start.x * scale < (left + right) / 2
                            moveTop = start.y * scale < (top + bottom) / 2
                        }) { change, drag ->
                            change.consume()
                            // Each drag delta arrives in view pixels and is scaled into image
                            // pixels before it moves the chosen edge.
                            if (moveLeft) left += drag.x * scale else right += drag.x * scale
                            if (moveTop) top += drag.y * scale else bottom += drag.y * scale
                            // min and abs keep the rectangle valid when an edge is dragged past
                            // the opposite one. Example: left 3000 and right 2500 become left 2500
                            // with width 500. The result then goes through clampTo with the
                            // image's width and height.
                            viewModel.onCropRectChanged(
                                CropRect(
                                    left = min(left, right).roundToInt(),
                                    top = min(top, bottom).roundToInt(),
                                    width = abs(right - left).roundToInt(),
                                    height = abs(bottom - top).roundToInt()
                                ).clampTo(info.width, info.height)
                            )
                        }
                    }
                ) {
                    // FillBounds stretches the image to fill the box. Because the box already has
                    // the image's aspect ratio, this causes no distortion and leaves no letterbox
                    // offset, so the overlay lines up with the image.
                    AsyncImage(
                        model = state.selectedImageUri,
                        contentDescription = "Image to crop",
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier.fillMaxSize()
                    )
                    Canvas(Modifier.fillMaxSize()) {
                        // View pixels per image pixel, the inverse of the gesture scale. A 1000 px
                        // box over a 4000 px image gives 0.25, so rect.left = 800 is drawn at 200.
                        val scale = size.width / info.width
                        drawRect(
                            color = Color.White,
                            topLeft = Offset(rect.left * scale, rect.top * scale),
                            size = Size(rect.width * scale, rect.height * scale),
                            style = Stroke(width = 2.dp.toPx())
                        )
                    }
                }
                // Reports the rectangle in image pixels, not in screen pixels.
                Text("Crop: ${rect.width} x ${rect.height} px at (${rect.left}, ${rect.top})")
            }
            // Enabled only when an image is selected and no crop is running, which blocks a second
            // tap while a crop is in progress.
            PixelKitButton(
                onClick = viewModel::cropImage,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.selectedImageUri != null && !state.isProcessing
            ) {
                Text(if (state.isProcessing) "Processing..." else "Crop")
            }
            // An error from the view model appears here in the theme's error colour.
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            state.output?.let { output ->
                PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AsyncImage(model = output.file, contentDescription = "Cropped image", modifier = Modifier.fillMaxWidth().height(240.dp))
                        // Integer division rounds the size down, so 1500 bytes shows as 1 KB and
                        // anything under 1024 bytes shows as 0 KB.
                        Text("Result: ${output.width} x ${output.height} px, ${output.sizeBytes / 1024} KB")
                        PixelKitButton(onClick = viewModel::saveImage, modifier = Modifier.fillMaxWidth()) {
                            Text("Save to Gallery")
                        }
                        // The result of the save is shown under the save button.
                        state.saveMessage?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    }
                }
            }
        }
    }
}
