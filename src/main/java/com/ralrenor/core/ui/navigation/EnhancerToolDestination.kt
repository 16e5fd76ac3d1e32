package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.unified.UnifiedToolScreen

/**
 * Composable host for [Screen.Enhancer] (unified tool screen).
 *
 * Used by `AppNavigation`; receives the [NavHostController] to perform
 * navigation callbacks (back, history, settings) and renders the shared
 * [UnifiedToolScreen] with this tool's route.
 */
internal class EnhancerToolDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The shared UnifiedToolScreen tells tools apart only by this route, so passing another
        // Screen's route opens that tool here instead.
        // navigate() pushes History or Settings on top of this entry, so their popBackStack()
        // returns to the enhancer.
        UnifiedToolScreen(
            toolRoute = Screen.Enhancer.route,
            onBack = { navController.popBackStack() },
            onOpenHistory = { navController.navigate(Screen.History.route) },
            onOpenSettings = { navController.navigate(Screen.Settings.route) },
        )
    }
}
