/*
 * Shows the shared unified tool screen set up for background removal by passing that screen's
 * route as toolRoute; back pops the stack, while history and settings are pushed as new
 * destinations.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.unified.UnifiedToolScreen

internal class AppNavigationUnifiedBackgroundRemoval(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The OCR destination builds this same screen and changes only toolRoute.
        UnifiedToolScreen(
            toolRoute = Screen.BackgroundRemoval.route,
            onBack = { navController.popBackStack() },
            onOpenHistory = { navController.navigate(Screen.History.route) },
            onOpenSettings = { navController.navigate(Screen.Settings.route) }
        )
    }
}
