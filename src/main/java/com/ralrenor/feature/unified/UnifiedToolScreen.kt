package com.ralrenor.feature.unified

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralrenor.core.ui.components.PixelKitCard
import com.ralrenor.core.ui.components.PixelKitTopBar

/** Screen dispatcher for all tool instances using one master UnifiedToolScreen
 * Contains Scaffold and uses shared sub-composables
 */
@Composable
fun UnifiedToolScreen(
    toolRoute: String,
    onNavigateBack: () -> Unit,
    onNavigateToHistory: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    viewModel: com.ralrenor.feature.unified.UnifiedToolViewModel = hiltViewModel()
) {
    // Collecting the view model state recomposes the screen on every state change.
    val state by viewModel.state.collectAsState()
    
    // Routes missing from ToolRegistry still render, with the generic title "Tool".
    val toolTitle = com.ralrenor.feature.home.ToolRegistry.tools.find { it.route == toolRoute }?.title ?: "Tool"
    
    val clipboardManager = LocalClipboardManager.current
    val galleryLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // Clears the previous result first, so the result and output cards stop showing for
            // the old image and the settings for the new image can appear. A cancelled picker
            // returns a null uri and leaves the state unchanged.
            viewModel.clearResult()
            viewModel.onImageSelected(uri)
        }
    }

    Scaffold(
        topBar = {
            PixelKitTopBar(title = toolTitle, onBack = onNavigateBack, actions = topBarActions(toolRoute, viewModel, state))
        },
        bottomBar = {
            Column {
                Surface(tonalElevation = 8.dp, shadowElevation = 16.dp) {
                    uploadArea(galleryLauncher, state)
                }
                NavigationBar(containerColor = MaterialTheme.colorScheme.surfaceVariant, tonalElevation = 8.dp) {
                    bottomBarItems(onNavigateBack, onNavigateToHistory, onNavigateToSettings)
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
            // The error card sits above the input and does not replace it, so the selected image
            // stays visible alongside the error.
            if (state.error != null) {
                PixelKitCard(
                    modifier = Modifier.fillMaxWidth(),
                    containerColor = MaterialTheme.colorScheme.errorContainer
                ) {
                    errorCard(state)
                }
            }

            // Gives the input preview a fixed height. The enclosing verticalScroll measures
            // children with unbounded height, so a fill-height modifier would not work here.
            PixelKitCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp)
            ) {
                inputCard(state)
            }

            // Only one panel shows here, in priority order: text result, then output, then
            // settings. Settings appear only when an image is selected and no result bitmap exists
            // yet.
            if (state.resultText != null) {
                PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                    resultCard(clipboardManager, state)
                }
            } else if (state.output != null) {
                PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                    outputCard(viewModel, toolRoute, state)
                }
            } else if (state.selectedImageUri != null && state.resultBitmap == null) {
                // Show tool-specific configuration
                if (toolRoute == com.ralrenor.core.ui.navigation.Screen.Ocr.route) {
                    // OCR and background removal get only a hint here because they have no
                    // settings in this panel.
                    Text(
                        text = "Tap the checkmark to extract text from this image.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else if (toolRoute == com.ralrenor.core.ui.navigation.Screen.BackgroundRemoval.route) {
                    Text(
                        text = "Tap the checkmark to remove the background.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                } else if (toolRoute == com.ralrenor.core.ui.navigation.Screen.Compressor.route) {
                    // Each configurable tool gets its settings card only while it has an image and
                    // no result.
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        compressorCard(viewModel, state)
                    }
                } else if (toolRoute == com.ralrenor.core.ui.navigation.Screen.Resizer.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        resizerCard(viewModel, state)
                    }
                } else if (toolRoute == com.ralrenor.core.ui.navigation.Screen.Converter.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        converterCard(viewModel, state)
                    }
                } else if (toolRoute == com.ralrenor.core.ui.navigation.Screen.Dpi.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        dpiCard(viewModel, state)
                    }
                } else if (toolRoute == com.ralrenor.core.ui.navigation.Screen.Signature.route) {
                    PixelKitCard(modifier = Modifier.fillMaxWidth()) {
                        signatureCard(viewModel, state)
                    }
                } else {
                    // Any route not matched above falls through to this placeholder.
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
