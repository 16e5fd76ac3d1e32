/*
 * Registers every route on one NavHost that starts at home. Most routes build a per-screen object
 * from the controller and invoke it with the animated scope and the back-stack entry. The rest
 * either pass such an object directly as content or share one loop that opens the unified tool
 * screen. The controller can be passed in, and is otherwise remembered across recompositions.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.ralrenor.feature.unified.UnifiedToolScreen

/** The app's navigation graph: every destination under its [Screen] route, starting at Home. */
@Suppress("UNCHECKED_CAST")
@Composable
fun AppNavigation(navController: NavHostController = rememberNavController()) {
    // startDestination must match a route registered in this builder, or building the graph fails.
    NavHost(navController = navController, startDestination = Screen.Home.route) {
        // Each of these builds a new destination object whenever the entry's content runs, then
        // calls it with the AnimatedContentScope receiver and the back-stack entry.
        composable(Screen.Home.route) { AppNavigationHome(navController)(this, it) }
        composable(Screen.Batch.route) { AppNavigationBatch(navController)(this, it) }
        composable(Screen.Editor.route) { AppNavigationEditor(navController)(this, it) }
        composable(Screen.Pdf.route) { AppNavigationPdf(navController)(this, it) }
        composable(Screen.Ocr.route) { AppNavigationUnifiedOcr(navController)(this, it) }
        composable(Screen.BackgroundRemoval.route) { AppNavigationUnifiedBackgroundRemoval(navController)(this, it) }
        composable(Screen.Collage.route) { CollageToolDestination(navController)(this, it) }
        composable(Screen.Enhancer.route) { EnhancerToolDestination(navController)(this, it) }
        composable(Screen.Handwriting.route) { HandwritingToolDestination(navController)(this, it) }
        // History and Settings are also reached from the unified screens through the navigate
        // calls below.
        composable(Screen.History.route) { HistoryDestination(navController)(this, it) }
        composable(Screen.Settings.route) { SettingsDestination(navController)(this, it) }
        // The *Entry classes are already compiled composable lambdas; the cast hands them over as such.
        composable(Screen.Compressor.route, content = CompressorEntry(navController) as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
        composable(Screen.Converter.route, content = ConverterEntry(navController) as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
        composable(Screen.Cropper.route, content = CropperEntry(navController) as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
        composable(Screen.Passport.route, content = PassportEntry(navController) as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
        composable(Screen.Resizer.route, content = ResizerEntry(navController) as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)
        // Dpi and Signature have no destination class of their own: they open the unified screen directly.
        for (route in listOf(Screen.Dpi.route, Screen.Signature.route)) {
            // The loop variable is fresh on each pass, so each registration hands its own route to
            // the screen.
            composable(route) {
                // Back pops one entry. History and Settings are pushed on top of the tool, so
                // pressing back from either returns to it.
                UnifiedToolScreen(
                    toolRoute = route,
                    onBack = { navController.popBackStack() },
                    onOpenHistory = { navController.navigate(Screen.History.route) },
                    onOpenSettings = { navController.navigate(Screen.Settings.route) }
                )
            }
        }
    }
}
