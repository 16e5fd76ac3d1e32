/*
 * Shows the batch screen as a navigation destination, whose back action pops the controller's back
 * stack.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.batch.BatchScreen

internal class AppNavigationBatch(private val navController: NavHostController) {

    /**
     * The signature matches a Compose Navigation composable route's content lambda, so that lambda
     * can forward to it.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        BatchScreen(onBack = { navController.popBackStack() })
    }
}
