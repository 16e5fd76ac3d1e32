/*
 * Renders a settings form for target file size and optional target width and height. Every shown
 * value is read from the state snapshot, and every edit goes to a view model handler. Nothing is
 * held locally, so fields and chips change only when the view model updates the state.
 */
package com.ralrenor.feature.unified

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Reading state.value during composition makes this composable recompose whenever the state object
 * changes.
 */
@Composable
fun UnifiedToolSettingsContent(viewModel: UnifiedToolViewModel, state: State<UnifiedToolState>) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Target File Size (KB)", fontWeight = FontWeight.Bold)
        // The field passes raw text straight to onTargetSizeChanged with no parsing here, so
        // non-numeric input reaches the view model as typed.
        OutlinedTextField(
            value = state.value.targetSizeKb,
            onValueChange = { viewModel.onTargetSizeChanged(it) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        Text("Target Dimensions (Optional)", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Both dimension fields use weight(1f), so they split the row width evenly.
            OutlinedTextField(
                value = state.value.targetWidth,
                onValueChange = { viewModel.onTargetWidthChanged(it) },
                modifier = Modifier.weight(1f),
                label = { Text("Width") },
                singleLine = true
            )
            OutlinedTextField(
                value = state.value.targetHeight,
                onValueChange = { viewModel.onTargetHeightChanged(it) },
                modifier = Modifier.weight(1f),
                label = { Text("Height") },
                singleLine = true
            )
        }
        // Preset width/height pairs; selecting one fills both fields
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val presets = listOf("256" to "64", "140" to "60")
            presets.forEach { (width, height) ->
                val selected = state.value.targetWidth == width && state.value.targetHeight == height
                // A click sends width and height through two separate handler calls rather than
                // one combined update.
                FilterChip(
                    selected = selected,
                    onClick = {
                        viewModel.onTargetWidthChanged(width)
                        viewModel.onTargetHeightChanged(height)
                    },
                    label = { Text("$width×$height") }
                )
            }
        }
    }
}
