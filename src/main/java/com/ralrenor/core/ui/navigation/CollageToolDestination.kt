package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.unified.UnifiedToolScreen

/**
 * Composable host for [Screen.Collage] (unified tool screen).
 *
 * Used by `AppNavigation`; receives the [NavHostController] to perform
 * navigation callbacks (back, history, settings) and renders the shared
 * [UnifiedToolScreen] with this tool's route.
 */
internal class CollageToolDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // UnifiedToolScreen is shared by every tool; this route is what makes it behave as the
        // collage tool.
        // navigate() stacks History or Settings above this entry, so their popBackStack() lands
        // back on the collage screen.
        UnifiedToolScreen(
            toolRoute = Screen.Collage.route,
            onBack = { navController.popBackStack() },
            onOpenHistory = { navController.navigate(Screen.History.route) },
            onOpenSettings = { navController.navigate(Screen.Settings.route) },
        )
    }
}
