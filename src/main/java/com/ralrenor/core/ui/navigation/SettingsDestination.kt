package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.settings.SettingsScreen

/**
 * Composable host for [Screen.Settings].
 *
 * Used by `AppNavigation`; receives the [NavHostController] to perform
 * back navigation and renders the [SettingsScreen] composable.
 */
internal class SettingsDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // popBackStack() drops only this entry, returning to whatever pushed Settings; with
        // nothing to pop it returns false.
        SettingsScreen(onBack = { navController.popBackStack() })
    }
}
