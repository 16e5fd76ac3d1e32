/*
 * Declares eighteen destinations as singleton objects, each fixing one lowercase route string;
 * routes must stay unique because NavHost keys destinations by them.
 */
package com.ralrenor.core.ui.navigation

/** The app's destinations; [route] is the key each one is registered under in AppNavigation. */
sealed class Screen(val route: String) {
    /**
     * Home's route is the NavHost start destination.
     */
    object Home : Screen("home")
    object Passport : Screen("passport")
    object Compressor : Screen("compressor")
    object Resizer : Screen("resizer")
    object Signature : Screen("signature")
    object Converter : Screen("converter")
    object Pdf : Screen("pdf")
    object Cropper : Screen("cropper")
    object Dpi : Screen("dpi")
    object Editor : Screen("editor")
    object Batch : Screen("batch")
    object Ocr : Screen("ocr")
    object BackgroundRemoval : Screen("background_removal")
    /**
     * History and Settings are also opened by route from the unified tool screens.
     */
    object History : Screen("history")
    object Settings : Screen("settings")
    object Collage : Screen("collage")
    object Enhancer : Screen("enhancer")
    object Handwriting : Screen("handwriting")
}
