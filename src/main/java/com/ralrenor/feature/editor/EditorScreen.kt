/*
 * Editor screen with three sliders for exposure, contrast and saturation. While a slider is
 * dragged, its values are kept in local state so the sliders follow the finger, and each change is
 * also sent to onLiveParametersChanged. The first change of a drag calls onDragStart and the end
 * of the drag calls commitOperation, so each drag is recorded as one step. Undo, redo, reset and
 * applyAndSave are passed straight to the view model.
 */
package com.ralrenor.feature.editor

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralrenor.core.ui.components.PixelKitButton
import com.ralrenor.core.ui.components.PixelKitTopBar
import kotlin.math.roundToInt

/**
 * Image editor: pick an image, adjust exposure, contrast and saturation with a live preview, undo,
 * redo or reset, then apply the values to the full image and save it.
 */
@Composable
fun EditorScreen(
    onBack: () -> Unit,
    viewModel: EditorViewModel = hiltViewModel()
) {
    // Collected from the view model's state flow; previews, flags and messages all come from here.
    val state by viewModel.state.collectAsState()
    // A cancelled pick passes a null Uri on to onImageSelected unchanged.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        viewModel.onImageSelected(uri)
    }
    // The values of a slider drag in progress, null while no slider is dragged. The first change of a
    // drag pushes an undo step; its end commits it.
    var live by remember { mutableStateOf<EditParameters?>(null) }
    // During a drag the local values win, so the sliders show the finger's position before the
    // state catches up.
    val shown = live ?: state.currentParameters
    // Each slider passes its own new value together with the other two shown values. Example:
    // dragging Contrast to 30 while exposure is 10 and saturation is -5 sends (10, 30, -5). The
    // null check means onDragStart runs only once per drag.
    val onChange = { exposure: Float, contrast: Float, saturation: Float ->
        if (live == null) viewModel.onDragStart()
        live = EditParameters.fromUiValues(exposure, contrast, saturation)
        viewModel.onLiveParametersChanged(exposure, contrast, saturation)
    }
    // Commits the drag as one step, then clears live so the sliders show state.currentParameters
    // again.
    val onFinished = {
        viewModel.commitOperation()
        live = null
    }

    Scaffold(topBar = { PixelKitTopBar(title = "Image Editor", onBack = onBack) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            PixelKitButton(onClick = { galleryLauncher.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
                Text("Select Image")
            }
            // No preview is drawn until the view model has produced a preview bitmap.
            state.previewBitmap?.let {
                Image(it.asImageBitmap(), contentDescription = "Preview", modifier = Modifier.fillMaxWidth().height(300.dp))
            }
            if (state.isProcessing) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // The sliders and Apply stay disabled until an original bitmap has been loaded.
            val enabled = state.originalBitmap != null
            AdjustmentSlider("Exposure", shown.exposureUiValue, enabled, onFinished) {
                onChange(it, shown.contrastUiValue, shown.saturationUiValue)
            }
            AdjustmentSlider("Contrast", shown.contrastUiValue, enabled, onFinished) {
                onChange(shown.exposureUiValue, it, shown.saturationUiValue)
            }
            AdjustmentSlider("Saturation", shown.saturationUiValue, enabled, onFinished) {
                onChange(shown.exposureUiValue, shown.contrastUiValue, it)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = viewModel::undo, enabled = state.canUndo) { Text("Undo") }
                OutlinedButton(onClick = viewModel::redo, enabled = state.canRedo) { Text("Redo") }
                // Reset is enabled only when the current parameters are not equal to a default
                // EditParameters().
                OutlinedButton(onClick = viewModel::reset, enabled = state.currentParameters != EditParameters()) { Text("Reset") }
            }
            // Disabled while processing, so a second apply cannot start on top of the first.
            PixelKitButton(
                onClick = viewModel::applyAndSave,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled && !state.isProcessing
            ) {
                Text("Apply & Save")
            }
            // Shows the saved Uri as text after a successful save.
            state.outputUri?.let { Text("Saved: $it", color = MaterialTheme.colorScheme.primary) }
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** One of the editor's -100..100 sliders, under its label and current value. */
@Composable
private fun AdjustmentSlider(
    label: String,
    value: Float,
    enabled: Boolean,
    onValueChangeFinished: () -> Unit,
    onValueChange: (Float) -> Unit
) {
    // The label shows the value rounded to the nearest whole number, so 12.6 shows as 13.
    Text("$label: ${value.roundToInt()}")
    // onValueChangeFinished fires when a drag or tap ends; here that commits the drag's step.
    Slider(
        value = value,
        onValueChange = onValueChange,
        enabled = enabled,
        valueRange = -100f..100f,
        onValueChangeFinished = onValueChangeFinished
    )
}
