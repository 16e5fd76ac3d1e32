/*
 * Shows the editor screen as a navigation destination, handing it a back action that pops the top
 * entry off the controller's back stack.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.editor.EditorScreen

internal class AppNavigationEditor(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        EditorScreen(onBack = { navController.popBackStack() })
    }
}
