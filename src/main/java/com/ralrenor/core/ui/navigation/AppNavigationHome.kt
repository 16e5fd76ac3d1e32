/*
 * Shows the home screen as the destination that starts further navigation: settings opens by its
 * fixed route, and any other route string the screen supplies is navigated to unchanged.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.home.HomeScreen

internal class AppNavigationHome(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Neither callback pops first, so each navigation stacks a new entry above home.
        HomeScreen(
            onOpenSettings = { navController.navigate(Screen.Settings.route) },
            onNavigate = { route -> navController.navigate(route) }
        )
    }
}
