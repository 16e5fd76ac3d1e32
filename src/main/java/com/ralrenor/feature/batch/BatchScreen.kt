/*
 * Lays out the batch compress screen around one BatchViewModel. Its state, processing flag and
 * item list are collected as Compose State and handed to BatchControls and AddImagesButton, which
 * read them where they draw. The picker launcher created here sends picked URIs back to the view
 * model. Below the controls, a lazy list holds the add button and then one row per item.
 */
package com.ralrenor.feature.batch

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralrenor.core.ui.components.PixelKitTopBar

/**
 * Batch compress: add images, set a target size, start, then save every finished image.
 */
@Composable
fun BatchScreen(
    onBack: () -> Unit,
    viewModel: BatchViewModel = hiltViewModel()
) {
    // Passed down as State objects rather than values, so each child reads .value at the point
    // where it uses it.
    val state = viewModel.state.collectAsState()
    val isProcessing = viewModel.isProcessing.collectAsState()
    val batchItems = viewModel.items.collectAsState()
    // GetMultipleContents gives a List<Uri> for the MIME type passed at launch, or an empty list
    // if nothing is picked.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents(), viewModel::onImagesSelected)

    Scaffold(topBar = { PixelKitTopBar(title = "Batch Processing", onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            BatchControls(viewModel, state, isProcessing, batchItems)
            LazyColumn(Modifier.weight(1f)) {
                item { AddImagesButton(isProcessing, imagePicker) }
                items(batchItems.value) { item ->
                    ListItem(
                        headlineContent = { Text(item.uri.lastPathSegment ?: item.uri.toString()) },
                        supportingContent = {
                            when {
                                // Output takes priority over error. The size is shown in whole KB,
                                // and the "<state>: " prefix built here is the text the batch test
                                // matches.
                                item.output != null -> Text("${item.state}: ${item.output.sizeBytes / 1024} KB")
                                item.error != null -> Text("${item.state}: ${item.error}", color = MaterialTheme.colorScheme.error)
                                else -> Text(item.state.name)
                            }
                        }
                    )
                }
            }
        }
    }
}
