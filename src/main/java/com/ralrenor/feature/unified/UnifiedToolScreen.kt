/*
 * Renders one screen for every image tool, choosing the title and the checkmark's action from the
 * route string. The view model's state is collected once, and each card reads that state and hands
 * user edits back to view-model setters. The body stacks an error card when an error is set, then
 * the image preview, then one slot picked by precedence: extracted text, else processed output,
 * else the route's settings once an image is chosen. A run starts from the top-bar checkmark.
 * While a run is in progress, the bottom upload area swaps its pick button for a progress bar.
 */
package com.ralrenor.feature.unified

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil3.compose.AsyncImage
import com.ralrenor.core.ui.components.PixelKitButton
import com.ralrenor.core.ui.components.PixelKitCard
import com.ralrenor.core.ui.components.PixelKitTopBar
import com.ralrenor.core.ui.navigation.Screen
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.TargetSuggestion
import com.ralrenor.feature.home.ToolRegistry

/** Screen dispatcher for all tool instances using one master UnifiedToolScreen
 * Contains Scaffold and uses shared sub-composables
 */
@Composable
fun UnifiedToolScreen(
    toolRoute: String,
    onBack: () -> Unit,
    onOpenHistory: () -> Unit = {},
    onOpenSettings: () -> Unit = {},
    viewModel: UnifiedToolViewModel = hiltViewModel()
) {
    // Each new emission from the view model's state flow triggers a recomposition, so every card
    // below redraws from this one snapshot.
    val state by viewModel.state.collectAsState()
    
    // A route that is not in the registry still gets a screen, with the generic title "Tool".
    val toolTitle = ToolRegistry.tools.find { it.route == toolRoute }?.title ?: "Tool"
    
    val clipboardManager = LocalClipboardManager.current
    // GetContent hands back null when the user backs out of the picker, and that case leaves the
    // state as it was. For a real pick, clearResult is called before onImageSelected receives the
    // new URI.
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            viewModel.clearResult()
            viewModel.onImageSelected(uri)
        }
    }

    // The bottom bar stacks two pieces: the upload area sits above the navigation bar, so the pick
    // button stays visible however far the body scrolls.
    Scaffold(
        topBar = {
            PixelKitTopBar(title = toolTitle, onBack = onBack, actions = topBarActions(toolRoute, viewModel, state))
        },
        bottomBar = {
            Column {
                Surface(tonalElevation = 8.dp, shadowElevation = 16.dp) {
                    uploadArea(galleryLauncher, state)
                }
                NavigationBar(containerColor = MaterialTheme.colorScheme.surfaceVariant, tonalElevation = 8.dp) {
                    bottomBarItems(onBack, onOpenHistory, onOpenSettings)
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The error card comes before the preview, so a failure message stays at the top and
            // does not replace the rest of the screen.
            if (state.error != null) {
                PixelKitCard(
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = MaterialTheme.colorScheme.errorContainer
                ) {
                    errorCard(state)
                }
            }

            // The preview card has a fixed height of 300dp. The image inside is scaled to fit that
            // box, whatever its aspect ratio.
            PixelKitCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp)
            ) {
                inputCard(state)
            }

            // These branches are exclusive, so only one card shows in this slot. For example,
            // after OCR both extractedText and output could be set, and then only the text card
            // shows. Once bgRemovedBitmap is set with no output, this slot stays empty and the
            // preview card shows the cut-out.
            if (state.extractedText != null) {
                PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                    resultCard(clipboardManager, state)
                }
            } else if (state.output != null) {
                PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                    outputCard(viewModel, toolRoute, state)
                }
            } else if (state.selectedImageUri != null && state.bgRemovedBitmap == null) {
                // Show tool-specific configuration
                if (toolRoute == Screen.Ocr.route) {
                    Text(
                        text = "Tap the checkmark to extract text from this image.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else if (toolRoute == Screen.BackgroundRemoval.route) {
                    Text(
                        text = "Tap the checkmark to remove the background.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else if (toolRoute == Screen.Compressor.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        compressorCard(viewModel, state)
                    }
                } else if (toolRoute == Screen.Resizer.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        resizerCard(viewModel, state)
                    }
                } else if (toolRoute == Screen.Converter.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        converterCard(viewModel, state)
                    }
                } else if (toolRoute == Screen.Dpi.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        dpiCard(viewModel, state)
                    }
                } else if (toolRoute == Screen.Signature.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        signatureCard(viewModel, state)
                    }
                } else {
                    Text(
                        text = "Tool configurations will appear here.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * The checkmark runs the route's work; it is enabled only once the image is inspected and nothing
 * is running.
 */
private fun topBarActions(
    toolRoute: String,
    viewModel: UnifiedToolViewModel,
    state: UnifiedToolState
): @Composable RowScope.() -> Unit = {
    IconButton(
        onClick = {
            when (toolRoute) {
                // OCR and background removal have their own view-model entry points. Every other
                // route goes through processImage, which is given the route so it knows which
                // operation to run.
                Screen.Ocr.route -> viewModel.processOcr()
                Screen.BackgroundRemoval.route -> viewModel.processBackgroundRemoval()
                else -> viewModel.processImage(toolRoute)
            }
        },
        enabled = state.imageInfo != null && !state.isProcessing
    ) {
        // This lambda is rebuilt on each recomposition of the top bar. The enabled flag and the
        // captured route therefore follow the latest state.
        Icon(Icons.Default.Check, contentDescription = "Process")
    }
}

/** Picks an image from the gallery, or shows progress while processing. */
@Composable
private fun uploadArea(galleryLauncher: ManagedActivityResultLauncher<String, Uri?>, state: UnifiedToolState) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Swapping the button for the progress bar means no new pick can be launched while a run
        // is in progress.
        if (state.isProcessing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            Text("Processing...", modifier = Modifier.padding(top = 8.dp))
        } else {
            // The MIME filter limits the system picker to images of any type.
            PixelKitButton(onClick = { galleryLauncher.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
                Text("Choose image")
            }
        }
    }
}

/**
 * None of the three items is ever marked selected; each one only forwards to its callback. Back
 * calls the same onBack as the top bar's arrow.
 */
@Composable
private fun RowScope.bottomBarItems(onBack: () -> Unit, onOpenHistory: () -> Unit, onOpenSettings: () -> Unit) {
    NavigationBarItem(
        selected = false,
        onClick = onBack,
        icon = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
        label = { Text("Back") }
    )
    NavigationBarItem(
        selected = false,
        onClick = onOpenHistory,
        icon = { Icon(Icons.Default.History, contentDescription = null) },
        label = { Text("History") }
    )
    NavigationBarItem(
        selected = false,
        onClick = onOpenSettings,
        icon = { Icon(Icons.Default.Settings, contentDescription = null) },
        label = { Text("Settings") }
    )
}

@Composable
private fun errorCard(state: UnifiedToolState) {
    // The caller only shows this when error is non-null, but the field is still nullable, so
    // orEmpty supplies text without a null check.
    Text(
        text = state.error.orEmpty(),
        color = MaterialTheme.colorScheme.onErrorContainer,
        modifier = Modifier.padding(16.dp)
    )
}

/** Shows the background-removal cut-out once it exists, else the selected image. */
@Composable
private fun inputCard(state: UnifiedToolState) {
    // Reading the bitmap into a local first lets the null check smart-cast it for asImageBitmap.
    val cutout = state.bgRemovedBitmap
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (cutout != null) {
            Image(
                bitmap = cutout.asImageBitmap(),
                contentDescription = "Background removed",
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
            )
        } else if (state.selectedImageUri != null) {
            // Coil loads the picked URI asynchronously, so the card can be empty briefly until
            // decoding finishes.
            AsyncImage(
                model = state.selectedImageUri,
                contentDescription = "Selected image",
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize()
            )
        } else {
            Text("No image selected", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun resultCard(clipboardManager: ClipboardManager, state: UnifiedToolState) {
    // The same string is both shown and copied, so Copy puts exactly the displayed text on the
    // clipboard.
    val text = state.extractedText.orEmpty()
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Extracted text", fontWeight = FontWeight.Bold)
        // SelectionContainer lets the user select part of the text by hand, besides copying all of
        // it.
        SelectionContainer { Text(text) }
        PixelKitButton(onClick = { clipboardManager.setText(AnnotatedString(text)) }) {
            Text("Copy")
        }
    }
}

/** The processed output's details, with its save and a way back to the settings for another run. */
@Composable
private fun outputCard(viewModel: UnifiedToolViewModel, toolRoute: String, state: UnifiedToolState) {
    // The caller checks output first, but the early return keeps the smart-cast local non-null for
    // the rest of the card.
    val output = state.output ?: return
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Result", fontWeight = FontWeight.Bold)
        Text("Dimensions: ${output.width} × ${output.height}")
        // Sizes are shown in whole KB by integer division, which rounds down. For example, 1,500
        // bytes shows as 1 KB and 900 bytes shows as 0 KB.
        Text("Size: ${output.sourceInfo.sizeBytes / 1024} KB → ${output.sizeBytes / 1024} KB")
        output.reductionPercent?.let { Text("Reduction: $it%") }
        Text("Format: ${output.format.name}")
        output.dpi?.let { Text("DPI: $it") }
        // This line appears only when a target size was set. targetMet wins over the suggestion,
        // and TargetTooSmall gets its own wording. A target of 51,200 bytes reads as 50 KB.
        output.targetBytes?.let { target ->
            Text(
                when {
                    output.targetMet -> "Target of ${target / 1024} KB met"
                    output.suggestion == TargetSuggestion.TargetTooSmall -> "Target of ${target / 1024} KB is too small to reach"
                    else -> "Target of ${target / 1024} KB not met: reduce the dimensions or raise the limit"
                }
            )
        }
        // The route is passed along so the view model knows which tool's output it is saving.
        PixelKitButton(onClick = { viewModel.saveImage(toolRoute) }, modifier = Modifier.fillMaxWidth()) {
            Text("Save to gallery")
        }
        // The save status appears under the button once the view model sets it, and stays until
        // the state changes.
        state.saveStatus?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        // Selecting the same image again drops the output and brings the settings back.
        OutlinedButton(onClick = { viewModel.onImageSelected(state.selectedImageUri) }, modifier = Modifier.fillMaxWidth()) {
            Text("Process another")
        }
    }
}

/**
 * The target size is kept as raw text in state, so an empty or partial entry survives
 * recomposition exactly as typed.
 */
@Composable
private fun compressorCard(viewModel: UnifiedToolViewModel, state: UnifiedToolState) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        state.imageInfo?.let { Text("Original size: ${it.sizeBytes / 1024} KB") }
        // KeyboardType.Number only hints which keyboard to show. Pasted or typed non-digits still
        // reach onTargetSizeChanged, which receives the full string.
        OutlinedTextField(
            value = state.targetSizeKb,
            onValueChange = { viewModel.onTargetSizeChanged(it) },
            label = { Text("Target size (KB)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun resizerCard(viewModel: UnifiedToolViewModel, state: UnifiedToolState) {
    // The original dimensions come from the inspected image info, so they appear only after
    // inspection has produced it.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        state.imageInfo?.let { Text("Original: ${it.width} × ${it.height}") }
        // Both fields have weight 1f, so they split the row's width evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            OutlinedTextField(
                value = state.targetWidth,
                onValueChange = { viewModel.onTargetWidthChanged(it) },
                label = { Text("Width") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            OutlinedTextField(
                value = state.targetHeight,
                onValueChange = { viewModel.onTargetHeightChanged(it) },
                label = { Text("Height") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
        }
        // The checkbox only reports its new value to the view model. Any link between width and
        // height is handled by the view model, not by this composable.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = state.maintainAspectRatio,
                onCheckedChange = { viewModel.onMaintainAspectRatioChanged(it) }
            )
            Text("Keep aspect ratio")
        }
    }
}

@Composable
private fun converterCard(viewModel: UnifiedToolViewModel, state: UnifiedToolState) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Output format", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip is built per entry of ImageFormat.selectable. A chip shows as selected by
            // equality with the stored target format, so at most one is highlighted.
            ImageFormat.selectable.forEach { format ->
                FilterChip(
                    selected = state.targetFormat == format,
                    onClick = { viewModel.onTargetFormatChanged(format) },
                    label = { Text(format.name) }
                )
            }
        }
    }
}

@Composable
private fun dpiCard(viewModel: UnifiedToolViewModel, state: UnifiedToolState) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // A source image with no DPI value shows "unknown" rather than an empty field.
        state.imageInfo?.let { Text("Current DPI: ${it.dpi ?: "unknown"}") }
        OutlinedTextField(
            value = state.targetDpi,
            onValueChange = { viewModel.onTargetDpiChanged(it) },
            label = { Text("DPI") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun signatureCard(viewModel: UnifiedToolViewModel, state: UnifiedToolState) {
    // rememberUpdatedState keeps one State object across recompositions and sets its value to the
    // newest state each time, so the settings content always reads current values through it.
    UnifiedToolSettingsContent(viewModel, rememberUpdatedState(state))
}
