/*
 * Builds a Compose screen where the user picks several images, reorders or removes them, and
 * writes them into a PDF saved to a location they choose. The screen reads state from PdfViewModel
 * and sends every user action back to it; the view model updates that state and the screen
 * redraws. The order is fixed: images come from the system photo picker, then the Generate button
 * opens a save dialog, and only a returned URI starts generatePdf. The list, progress, messages
 * and Generate button appear only while at least one image is selected.
 */
package com.ralrenor.feature.pdf

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil3.compose.AsyncImage
import com.ralrenor.core.ui.components.PixelKitButton
import com.ralrenor.core.ui.components.PixelKitTopBar

@Composable
fun PdfScreen(
    onNavigateBack: () -> Unit,
    viewModel: PdfViewModel = hiltViewModel()
) {
    // collectAsState triggers recomposition on each emission, so every field read below comes from
    // the latest snapshot of the view model's state.
    val state by viewModel.state.collectAsState()
    
    // Photo picker
    val multiplePhotoPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickMultipleVisualMedia(),
        onResult = { uris ->
            if (uris.isNotEmpty()) {
                // The picker returns an empty list when dismissed without a choice, so the view
                // model is not called at all in that case.
                viewModel.onImagesSelected(uris)
            }
        }
    )

    // Document creation
    val createDocumentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/pdf"),
        onResult = { uri ->
            if (uri != null) {
                // The URI is null when the user backs out of the save dialog, and then no PDF is
                // generated.
                viewModel.generatePdf(uri)
            }
        }
    )

    Scaffold(
        topBar = {
            PixelKitTopBar(title = "Image to PDF", onNavigateBack = onNavigateBack)
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Selection Mode
            PixelKitButton(
                onClick = { 
                     multiplePhotoPickerLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("SELECT IMAGES")
            }

            // Everything after this check lives in this branch, so with zero images no error or
            // save message shows, even if state still holds one.
            if (state.selectedUris.isNotEmpty()) {
                Text(text = "${state.selectedUris.size} Images Selected", style = MaterialTheme.typography.titleMedium)
                
                // List of selected images
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each row looks up its position with indexOf in the current list, and the
                    // move and remove buttons pass that position to the view model.
                    items(state.selectedUris) { uri ->
                        val index = state.selectedUris.indexOf(uri)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AsyncImage(
                                model = uri,
                                contentDescription = null,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier.size(50.dp).background(MaterialTheme.colorScheme.surfaceVariant)
                            )
                            Text(
                                text = "Image ${index + 1}",
                                modifier = Modifier.padding(start = 8.dp).weight(1f)
                            )
                            Row {
                                // Up is disabled on the first row and down on the last; with 3
                                // images, row index 2 has down disabled because 2 < 3 - 1 is
                                // false.
                                IconButton(
                                    onClick = { viewModel.moveImageUp(index) },
                                    enabled = index > 0
                                ) { Text("^") }
                                IconButton(
                                    onClick = { viewModel.moveImageDown(index) },
                                    enabled = index < state.selectedUris.size - 1
                                ) { Text("v") }
                                // Remove has no enabled check, so it works on any row; removing
                                // the only image empties the list and the else branch replaces
                                // this whole block.
                                IconButton(
                                    onClick = { viewModel.removeImage(index) }
                                ) { Text("X", color = Color.Red) }
                            }
                        }
                    }
                }
                
                if (state.isProcessing) {
                     LinearProgressIndicator(
                        progress = { state.progress },
                        modifier = Modifier.fillMaxWidth(),
                        trackColor = MaterialTheme.colorScheme.surfaceVariant,
                     )
                     // The same progress fraction drives the bar and the label; it is scaled by
                     // 100 and truncated, so 0.457 reads as 45%.
                     Text("Processing... ${(state.progress * 100).toInt()}%", modifier = Modifier.align(Alignment.CenterHorizontally))
                }
                
                if (state.error != null) {
                     Text(text = state.error!!, color = MaterialTheme.colorScheme.error)
                }
                
                if (state.saveMessage != null) {
                    Text(text = state.saveMessage!!, color = MaterialTheme.colorScheme.primary)
                }

                // The save dialog suggests the name document.pdf. The button is disabled while
                // processing so a second generation cannot start during the first, and it also
                // requires a non-empty selection.
                PixelKitButton(
                    onClick = { 
                         createDocumentLauncher.launch("document.pdf")
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.isProcessing && state.selectedUris.isNotEmpty()
                ) {
                    Text("GENERATE PDF")
                }
            } else {
                // With no images the weighted spacer takes the remaining height, leaving only the
                // select button at the top.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
