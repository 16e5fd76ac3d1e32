/*
 * Shows the PDF screen as a navigation destination; its callback is named onNavigateBack rather
 * than onBack, but it likewise pops the controller's back stack.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.pdf.PdfScreen

internal class AppNavigationPdf(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        PdfScreen(onNavigateBack = { navController.popBackStack() })
    }
}
