package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.history.HistoryScreen

/**
 * Composable host for [Screen.History].
 *
 * Used by `AppNavigation`; receives the [NavHostController] to perform
 * back navigation and renders the [HistoryScreen] composable.
 */
internal class HistoryDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // popBackStack() removes only this entry, returning to whatever pushed History; each
        // navigate() call adds its own History entry.
        HistoryScreen(
            onBack = { navController.popBackStack() },
        )
    }
}
