/*
 * Immutable snapshot of the passport photo screen: the chosen image and its info, the preset and
 * DPI, a processing flag, and the output, error and save messages.
 */
package com.ralrenor.feature.passport

import android.net.Uri
import com.ralrenor.core.data.PresetRegistry
import com.ralrenor.core.domain.model.presets.OfficialPreset
import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ProcessedOutput

data class PassportState(
    val selectedImageUri: Uri? = null,
    val imageInfo: ImageInfo? = null,
    val selectedPreset: OfficialPreset = PresetRegistry.officialPresets.first { it.name == "Passport" },
    val availablePresets: List<OfficialPreset> = PresetRegistry.officialPresets.filter { 
        it.name == "Passport" || it.name == "Photo" 
    },
    val selectedDpi: Int = 300,
    val isProcessing: Boolean = false,
    val output: ProcessedOutput? = null,
    val error: String? = null,
    val saveStatus: String? = null
)
