/*
 * Shows the unified tool screen set up for OCR by passing the OCR route as toolRoute; back pops
 * the stack, while history and settings are pushed by their routes.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.unified.UnifiedToolScreen

internal class AppNavigationUnifiedOcr(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        UnifiedToolScreen(
            toolRoute = Screen.Ocr.route,
            onBack = { navController.popBackStack() },
            onOpenHistory = { navController.navigate(Screen.History.route) },
            onOpenSettings = { navController.navigate(Screen.Settings.route) }
        )
    }
}
