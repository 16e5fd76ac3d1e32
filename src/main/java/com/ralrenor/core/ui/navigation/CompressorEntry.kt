/*
 * Shows the compressor destination by handing the compressor route and three navigation callbacks
 * to UnifiedToolScreen. Each callback is built inside its own replaceable group on the given
 * Composer and kept in the composition. Recompositions with the same NavHostController therefore
 * pass the screen the very same lambdas. Trace markers wrap the body only while a trace is being
 * recorded.
 */
package com.ralrenor.core.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ralrenor.feature.unified.UnifiedToolScreen

// Content of the compressor destination; each callback is remembered per nav controller instance.
@Suppress("FunctionName", "ComposableNaming")
internal class CompressorEntry(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Called for every composition of the destination; the three remember groups run in a fixed
     * order, and each reads back the slot it wrote on the previous pass.
     */
    override operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C42@1626L32,43@1698L48,44@1787L49,40@1521L329:AppNavigation.kt#et6dtp")
        if (isTraceInProgress()) {
            traceEventStart(-44925283, changed, -1, "com.ralrenor.core.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:40)")
        }
        (@Composable { UnifiedToolScreen(toolRoute = Screen.Compressor.route, onBack = run { composer.startReplaceGroup(584163873)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        // changedInstance compares the controller by identity with the one stored here last time
        // and records the current one, so it reports a change on the first composition.
        val invalid = composer.changedInstance(navController)
        val cached = composer.rememberedValue()
        // Example: the first pass finds Composer.Empty and stores a new lambda; a later pass with
        // the same controller returns that stored instance, so onBack compares equal.
        val remembered = if (invalid || cached === Composer.Empty) {
            val callback = {
                navController.popBackStack()
                Unit
            }
            composer.updateRememberedValue(callback)
            callback
        } else {
            cached
        }
        composer.endReplaceGroup()
        remembered as Function0<Unit> }, onOpenHistory = run { composer.startReplaceGroup(584166193)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        val invalid1 = composer.changedInstance(navController)
        val cached1 = composer.rememberedValue()
        val remembered1 = if (invalid1 || cached1 === Composer.Empty) {
            val callback1 = {
                navController.navigate(Screen.History.route)
                Unit
            }
            composer.updateRememberedValue(callback1)
            callback1
        } else {
            cached1
        }
        composer.endReplaceGroup()
        remembered1 as Function0<Unit> }, onOpenSettings = run { composer.startReplaceGroup(584169042)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        val invalid2 = composer.changedInstance(navController)
        val cached2 = composer.rememberedValue()
        val remembered2 = if (invalid2 || cached2 === Composer.Empty) {
            val callback2 = {
                navController.navigate(Screen.Settings.route)
                Unit
            }
            composer.updateRememberedValue(callback2)
            callback2
        } else {
            cached2
        }
        composer.endReplaceGroup()
        // The body lambda is cast to its Composer-and-mask form and called at once with the same
        // Composer and a mask of 0.
        remembered2 as Function0<Unit> }) } as Function2<Composer, Int, Unit>)(composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
