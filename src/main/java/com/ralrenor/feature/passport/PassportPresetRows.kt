/*
 * Renders a size-picker section: a header row with a title and a text button, then the available
 * presets from the passport state laid out as cards, two per row. A card is marked selected when
 * it equals the state's selectedPreset, and a click on it passes that card's preset to the view
 * model's onPresetSelected.
 */
package com.ralrenor.feature.passport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PassportPresetRows(
    private val stateDelegate: State<PassportState>,
    private val viewModel: PassportViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    /**
     * Builds the content as a composable lambda and calls it with the given composer and a changed
     * mask of 0, so itemScope and the incoming changed value go unused.
     */
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) = (@Composable {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Select Size", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.titleMedium)
            TextButton({  }) { Text("Custom", color = MaterialTheme.colorScheme.secondary) }
        }
        Spacer(Modifier.height(12.dp))
        val presets = stateDelegate.value.availablePresets
        // Two presets per row; an odd last preset is padded with a spacer.
        for (i in presets.indices step 2) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // With five presets, i takes the values 0, 2 and 4, giving the rows (0,1), (2,3)
                // and (4, spacer).
                PresetCard(
                    preset = presets[i],
                    selected = presets[i] == stateDelegate.value.selectedPreset,
                    onClick = { viewModel.onPresetSelected(presets[i]) },
                    modifier = Modifier.weight(1f),
                )
                if (i + 1 < presets.size) {
                    PresetCard(
                        preset = presets[i + 1],
                        selected = presets[i + 1] == stateDelegate.value.selectedPreset,
                        onClick = { viewModel.onPresetSelected(presets[i + 1]) },
                        modifier = Modifier.weight(1f),
                    )
                } else {
                    // The equal weight keeps a lone last card at half width, matching the cards in
                    // full rows.
                    Spacer(Modifier.weight(1f))
                }
            }
            // This gap also follows the final row.
            Spacer(Modifier.height(12.dp))
        }
    } as Function2<Composer, Int, Unit>)(composer, 0)
}
