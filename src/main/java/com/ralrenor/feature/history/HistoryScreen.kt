/*
 * History screen. It collects the view model's list of entries and shows an empty message or a
 * list, with a Delete button on each row and a Clear all action when there are entries. Each
 * button only calls the view model, and the list redraws when the collected entries change.
 */
package com.ralrenor.feature.history

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralrenor.core.ui.components.PixelKitTopBar
import java.text.DateFormat
import java.util.Date

/**
 * The saved results the tools recorded, newest first; one can be deleted, or all cleared.
 */
@Composable
fun HistoryScreen(
    onBack: () -> Unit,
    viewModel: HistoryViewModel = hiltViewModel()
) {
    val entries by viewModel.historyEntries.collectAsState()

    // Clear all is shown only when there are entries.
    Scaffold(
        topBar = {
            PixelKitTopBar(title = "History", onBack = onBack, actions = {
                if (entries.isNotEmpty()) TextButton(onClick = viewModel::clearHistory) { Text("Clear all") }
            })
        }
    ) { padding ->
        if (entries.isEmpty()) {
            // Shown instead of the list when the collected list is empty.
            Text("No history yet", modifier = Modifier.padding(padding).padding(16.dp))
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // Rows are keyed by id, so a row keeps its identity when other rows are deleted.
                // Lazy lists reject duplicate keys, so ids must be unique. The date uses the
                // device's default locale, and sizes are rounded down to whole KB.
                items(entries, key = { it.id }) { entry ->
                    ListItem(
                        headlineContent = { Text(entry.operationType) },
                        supportingContent = {
                            Text(
                                "${DateFormat.getDateTimeInstance().format(Date(entry.timestamp))}\n" +
                                    "${entry.originalSizeBytes / 1024} KB -> ${entry.resultSizeBytes / 1024} KB\n${entry.resultUri}"
                            )
                        },
                        trailingContent = {
                            TextButton(onClick = { viewModel.deleteEntry(entry.id) }) { Text("Delete") }
                        }
                    )
                }
            }
        }
    }
}
