/*
 * Home screen. It builds the list of tools from ToolRegistry: a search field, a row of popular
 * tools while the search is empty, and the tools that match the search grouped under their
 * category headings. Filtering runs again on every recomposition from the saved query. A tap on
 * any tool card or row calls onNavigate with that tool's route, and the settings icon calls
 * onOpenSettings.
 */
package com.ralrenor.feature.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralrenor.R
import com.ralrenor.core.ui.components.PixelKitCard
import com.ralrenor.core.ui.components.PixelKitTopBar

/**
 * The tool catalogue of [ToolRegistry]: a search over titles and keywords, the popular tools while
 * the search is empty, and the tools by category. A tapped tool is opened through [onNavigate]
 * with its route.
 */
@Composable
fun HomeScreen(
    onOpenSettings: () -> Unit,
    onNavigate: (String) -> Unit
) {
    // rememberSaveable keeps the typed query across configuration changes and recreation of the
    // activity.
    var query by rememberSaveable { mutableStateOf("") }
    // A blank query keeps every tool. Otherwise the trimmed query must appear, ignoring case, in
    // the title or in any keyword. Example: "  crop" matches a title "Crop Image".
    val shown = ToolRegistry.tools.filter { tool ->
        query.isBlank() || tool.title.contains(query.trim(), ignoreCase = true) ||
            tool.keywords.any { it.contains(query.trim(), ignoreCase = true) }
    }
    // popularTools may name ids the registry does not hold; only those it holds are shown.
    val popular = ToolRegistry.popularTools.mapNotNull { id -> ToolRegistry.tools.find { it.id == id } }

    // The top bar shows the app name and a settings button that calls onOpenSettings.
    Scaffold(
        topBar = {
            PixelKitTopBar(title = stringResource(R.string.app_name), actions = {
                IconButton(onClick = onOpenSettings) {
                    Icon(Icons.Default.Settings, contentDescription = stringResource(R.string.cd_open_settings))
                }
            })
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The search field is the first list item, so it scrolls away with the list.
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    placeholder = { Text(stringResource(R.string.home_search_hint)) },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true
                )
            }
            // The popular row is shown only while nothing has been typed.
            if (query.isBlank()) {
                item { SectionTitle(stringResource(R.string.home_popular)) }
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keys must be distinct, so each id should appear only once in
                        // popularTools.
                        items(popular, key = { it.id }) { tool ->
                            PixelKitCard(modifier = Modifier.width(140.dp).clickable { onNavigate(tool.route) }) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Icon(tool.icon, contentDescription = null)
                                    Text(tool.title, style = MaterialTheme.typography.bodyMedium)
                                }
                            }
                        }
                    }
                }
            }
            // With a blank query every tool passes the filter, so this message can appear only for
            // a typed query or an empty registry.
            if (shown.isEmpty()) {
                item { SectionTitle(stringResource(R.string.home_no_results)) }
            }
            // groupBy keeps categories in the order they first appear and keeps each tool's
            // registry order within its category. Example: tools in categories A, B, A give
            // section A with two tools, then section B.
            shown.groupBy { it.category }.forEach { (category, tools) ->
                item { SectionTitle(category) }
                // Keyed by tool id across the whole list, so ids must be unique in every category.
                items(tools, key = { it.id }) { tool ->
                    ListItem(
                        headlineContent = { Text(tool.title) },
                        leadingContent = { Icon(tool.icon, contentDescription = null) },
                        modifier = Modifier.clickable { onNavigate(tool.route) }
                    )
                }
            }
        }
    }
}

/**
 * Used for the Popular heading, the no-results message and each category heading.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
