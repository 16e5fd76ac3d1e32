/*
 * Wraps the Material 3 TopAppBar with a text title, optional actions, and a back arrow whose click
 * runs the back callback.
 */
package com.ralrenor.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.ralrenor.R

/**
 * The app's top bar. Callers pass the back action as either [onBack] or [onNavigateBack]; the back
 * arrow shows only when one is given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PixelKitTopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    onNavigateBack: (() -> Unit)? = onBack,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // onNavigateBack defaults to onBack, so when a caller passes both, onNavigateBack wins and
    // onBack is never called; when neither is passed, the navigation slot stays empty.
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            if (onNavigateBack != null) {
                IconButton(onClick = onNavigateBack) {
                    // The arrow's content description comes from string resources, so it follows
                    // the device language.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_navigate_up))
                }
            }
        },
        actions = actions
    )
}
