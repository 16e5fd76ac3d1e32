package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.unified.UnifiedToolScreen

/**
 * Composable host for [Screen.Handwriting] (unified tool screen).
 *
 * Used by `AppNavigation`; receives the [NavHostController] to perform
 * navigation callbacks (back, history, settings) and renders the shared
 * [UnifiedToolScreen] with this tool's route.
 */
internal class HandwritingToolDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The shared UnifiedToolScreen picks its tool from this route alone; passing another
        // Screen's route would show that tool instead.
        // History and Settings are pushed above this entry, so back from either returns to the
        // handwriting screen.
        UnifiedToolScreen(
            toolRoute = Screen.Handwriting.route,
            onBack = { navController.popBackStack() },
            onOpenHistory = { navController.navigate(Screen.History.route) },
            onOpenSettings = { navController.navigate(Screen.Settings.route) },
        )
    }
}
