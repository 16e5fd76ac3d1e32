/*
 * Composes the resizer destination, passing the resizer route to UnifiedToolScreen together with
 * callbacks for going back, opening history and opening settings. Each callback sits in its own
 * keyed replaceable group on the given Composer. A stored lambda is reused until the slot is empty
 * or the NavHostController instance changes. The whole call is bracketed by trace markers when a
 * trace is recording.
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

// Content of the resizer destination; each callback is remembered per nav controller instance.
@Suppress("FunctionName", "ComposableNaming")
internal class ResizerEntry(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * Runs on every recomposition of the destination, so the remember groups keep callback
     * identity stable and the screen is not handed fresh lambdas each time.
     */
    override operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C50@2053L32,51@2125L48,52@2214L49,48@1951L326:AppNavigation.kt#et6dtp")
        if (isTraceInProgress()) {
            traceEventStart(240210620, changed, -1, "com.ralrenor.core.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:48)")
        }
        (@Composable { UnifiedToolScreen(toolRoute = Screen.Resizer.route, onBack = run { composer.startReplaceGroup(584177537)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        val invalid = composer.changedInstance(navController)
        val cached = composer.rememberedValue()
        // Example: pass one finds Composer.Empty, then builds and stores the back lambda; pass two
        // with the same controller skips the branch and returns the cached one.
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
        // The cast result becomes onBack; the history group then opens under a separate key, so
        // its slot stays apart from the back callback's.
        remembered as Function0<Unit> }, onOpenHistory = run { composer.startReplaceGroup(584179857)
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
        remembered1 as Function0<Unit> }, onOpenSettings = run { composer.startReplaceGroup(584182706)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        val invalid2 = composer.changedInstance(navController)
        val cached2 = composer.rememberedValue()
        val remembered2 = if (invalid2 || cached2 === Composer.Empty) {
            // Unlike the back callback, this one pushes the Settings route instead of popping.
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
        // The screen call runs through the two-argument composable form with the shared Composer
        // and a mask of 0.
        remembered2 as Function0<Unit> }) } as Function2<Composer, Int, Unit>)(composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
