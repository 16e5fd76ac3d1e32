/*
 * Wraps the Material 3 Card, passing the modifier and content through and setting only the
 * container colour.
 */
package com.ralrenor.core.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** The app's card; [containerColor] defaults to the theme's surface variant. */
@Composable
fun PixelKitCard(
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    content: @Composable ColumnScope.() -> Unit
) {
    // cardColors keeps the other defaults and derives the content colour from the container colour
    // given here.
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = containerColor), content = content)
}
