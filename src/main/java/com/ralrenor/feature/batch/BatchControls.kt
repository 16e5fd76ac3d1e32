/*
 * Lays out the batch panel as a target-size field beside one action button, with an optional save
 * message below. The composable only reads the three State values and forwards edits and taps to
 * the view model, so every change shows up through recomposition when those states update. While
 * processing is true, the field and the Start button are disabled. Once every item reports Success
 * and nothing is running, the button switches from starting the batch to saving all results.
 */
package com.ralrenor.feature.batch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.ralrenor.domain.engine.BatchItemStatus

@Composable
internal fun BatchControls(
    model: BatchViewModel,
    state: State<BatchState>,
    isProcessing: State<Boolean>,
    items: State<List<BatchItemStatus>>,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            OutlinedTextField(
                value = state.value.targetSizeKb,
                onValueChange = model::onTargetSizeChange,
                modifier = Modifier.weight(1f),
                enabled = !isProcessing.value,
                label = { Text("Target size (KB)") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            Spacer(Modifier.width(16.dp))
            // With an empty list, completed and size are both 0, so the Save all branch shows
            // rather than Start.
            val completed = items.value.count { it.state == BatchItemStatus.State.Success }
            // Every item done and nothing running: offer the follow-up action instead of starting again
            if (completed == items.value.size && !isProcessing.value) {
                Button(onClick = model::saveAll, modifier = Modifier.weight(1f).height(56.dp)) {
                    Text("Save all")
                }
            } else {
                // Start also stays disabled while the target text is empty, for example after the
                // user clears the field.
                Button(onClick = model::startBatch, modifier = Modifier.weight(1f).height(56.dp), enabled = !isProcessing.value && state.value.targetSizeKb.isNotEmpty()) {
                    if (isProcessing.value) {
                        Text("Processing...")
                    } else {
                        Text("Start")
                    }
                }
            }
        }

        // Save Message
        state.value.saveMessage?.let { msg ->
            Spacer(Modifier.height(8.dp))
            // The spacer above is only emitted together with a message, so no gap appears when
            // saveMessage is null.
            Text(text = msg, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
