/*
 * Shows the app settings from the settings repository's flow as Compose state and writes each
 * change back through that repository. Every control launches its write in the screen's coroutine
 * scope. The screen redraws only when the flow emits the stored value, so a chip or switch moves
 * after its write lands. The quality slider is the one exception: it keeps a local value while it
 * is dragged. Clearing history goes through a confirmation dialog into
 * HistoryViewModel.clearHistory, and the row's description then changes to its done text.
 * SectionTitle gives each group the same heading style.
 */
package com.ralrenor.feature.settings

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralrenor.BuildConfig
import com.ralrenor.R
import com.ralrenor.core.ui.LocalSettingsRepository
import com.ralrenor.core.ui.components.PixelKitTopBar
import com.ralrenor.domain.model.AppSettings
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.ProcessingPreference
import com.ralrenor.domain.model.ThemeMode
import com.ralrenor.feature.history.HistoryViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The app's settings, read and written through the [LocalSettingsRepository] MainActivity provides
 * (its theme follows at once), and the clearing of History.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    historyViewModel: HistoryViewModel = hiltViewModel()
) {
    val settingsRepository = LocalSettingsRepository.current
    // Until the repository's first emission, every control shows the defaults of AppSettings(), so
    // a stored choice can appear a moment late.
    val settings by settingsRepository.settings.collectAsState(initial = AppSettings())
    // Coroutines launched in this scope are cancelled when the screen leaves composition, and any
    // write still in flight is cancelled with them.
    val scope = rememberCoroutineScope()
    // The slider moves freely; the quality is stored when the drag ends.
    var quality by remember(settings.defaultQuality) { mutableFloatStateOf(settings.defaultQuality.toFloat()) }
    // While this is true the dialog below is shown. Tapping the clear row sets it, and confirming,
    // cancelling or dismissing resets it.
    var confirmClear by remember { mutableStateOf(false) }
    // Only a confirmed clear sets this, and nothing here resets it. Because it lives in remember,
    // it starts false again each time the screen enters composition.
    var cleared by remember { mutableStateOf(false) }

    // The scaffold padding is applied before verticalScroll, so the scrolling column starts below
    // the top bar rather than under it.
    Scaffold(topBar = { PixelKitTopBar(title = stringResource(R.string.action_settings), onBack = onBack) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState())) {
            SectionTitle(R.string.settings_appearance)
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip is selected by equality with the stored mode. A tap only writes the
                // new mode, and the highlight moves when the flow re-emits.
                listOf(
                    ThemeMode.System to R.string.settings_theme_system,
                    ThemeMode.Light to R.string.settings_theme_light,
                    ThemeMode.Dark to R.string.settings_theme_dark
                ).forEach { (mode, label) ->
                    FilterChip(
                        selected = settings.themeMode == mode,
                        onClick = { scope.launch { settingsRepository.setThemeMode(mode) } },
                        label = { Text(stringResource(label)) }
                    )
                }
            }
            // The switch shows the stored flag and writes the toggled value. It keeps no state of
            // its own.
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_dynamic_color)) },
                supportingContent = { Text(stringResource(R.string.settings_dynamic_color_desc)) },
                trailingContent = {
                    Switch(checked = settings.dynamicColor, onCheckedChange = { scope.launch { settingsRepository.setDynamicColor(it) } })
                }
            )

            SectionTitle(R.string.settings_output)
            Text(stringResource(R.string.settings_default_format), Modifier.padding(horizontal = 16.dp))
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips are labelled with the enum name, for example "WEBP", rather than a string
                // resource.
                ImageFormat.selectable.forEach { format ->
                    FilterChip(
                        selected = settings.defaultFormat == format,
                        onClick = { scope.launch { settingsRepository.setDefaultFormat(format) } },
                        label = { Text(format.name) }
                    )
                }
            }
            // The label follows the local slider value, rounded as it will be stored. A drag
            // resting at 39.6 shows 40.
            Text("${stringResource(R.string.settings_default_quality)}: ${quality.roundToInt()}", Modifier.padding(horizontal = 16.dp))
            // The range comes from AppSettings' bounds. When the stored quality changes, the
            // remember key above rebuilds the local value from it, which puts the slider back in
            // line with storage.
            Slider(
                value = quality,
                onValueChange = { quality = it },
                modifier = Modifier.padding(horizontal = 16.dp),
                valueRange = AppSettings.MIN_QUALITY.toFloat()..AppSettings.MAX_QUALITY.toFloat(),
                onValueChangeFinished = { scope.launch { settingsRepository.setDefaultQuality(quality.roundToInt()) } }
            )

            SectionTitle(R.string.settings_processing)
            // The radio buttons have no onClick of their own, so a tap anywhere on the row selects
            // the preference through the row's clickable.
            listOf(
                Triple(ProcessingPreference.PreferQuality, R.string.settings_prefer_quality, R.string.settings_prefer_quality_desc),
                Triple(ProcessingPreference.PreferSmallerFiles, R.string.settings_prefer_smaller, R.string.settings_prefer_smaller_desc)
            ).forEach { (preference, title, description) ->
                ListItem(
                    headlineContent = { Text(stringResource(title)) },
                    supportingContent = { Text(stringResource(description)) },
                    leadingContent = { RadioButton(selected = settings.processingPreference == preference, onClick = null) },
                    modifier = Modifier.clickable { scope.launch { settingsRepository.setProcessingPreference(preference) } }
                )
            }

            SectionTitle(R.string.settings_privacy)
            ListItem(headlineContent = { Text(stringResource(R.string.settings_privacy_summary)) })
            // Tapping this row only opens the dialog. Nothing is deleted until the dialog is
            // confirmed.
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_clear_history)) },
                supportingContent = {
                    Text(stringResource(if (cleared) R.string.settings_clear_history_done else R.string.settings_clear_history_desc))
                },
                modifier = Modifier.clickable { confirmClear = true }
            )

            SectionTitle(R.string.settings_about)
            // The version text is the build's VERSION_NAME, read from BuildConfig at compile time
            // rather than from the package manager.
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_version)) },
                supportingContent = { Text(BuildConfig.VERSION_NAME) }
            )
        }
    }

    if (confirmClear) {
        // Confirming calls clearHistory first, then closes the dialog and marks the row as
        // cleared. The done text therefore appears as soon as the call returns, whether or not the
        // deletion is synchronous.
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            text = { Text(stringResource(R.string.settings_clear_history_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    historyViewModel.clearHistory()
                    confirmClear = false
                    cleared = true
                }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }) { Text(stringResource(R.string.action_cancel)) }
            }
        )
    }
}

/**
 * Shared heading for each group: a titleMedium in the primary colour, with more space above than
 * below.
 */
@Composable
private fun SectionTitle(@StringRes text: Int) {
    Text(
        text = stringResource(text),
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp)
    )
}
