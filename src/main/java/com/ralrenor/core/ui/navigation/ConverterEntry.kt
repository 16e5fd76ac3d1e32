/*
 * Composes the converter destination: UnifiedToolScreen receives the converter route plus back,
 * history and settings callbacks. invoke opens a trace section if tracing is on, runs the screen
 * call with the given Composer, and closes the section. Each callback comes from a remember step
 * that keeps a lambda in the slot table. It rebuilds that lambda only when the slot is empty or
 * the NavHostController instance differs from the stored one.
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

// Content of the converter destination; each callback is remembered per nav controller instance.
@Suppress("FunctionName", "ComposableNaming")
internal class ConverterEntry(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    /**
     * scope, entry and changed come from the navigation host; here changed only feeds the trace
     * call, and the screen call gets a mask of 0.
     */
    override operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C61@2616L32,62@2688L48,63@2777L49,59@2512L328:AppNavigation.kt#et6dtp")
        if (isTraceInProgress()) {
            traceEventStart(810482426, changed, -1, "com.ralrenor.core.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:59)")
        }
        (@Composable { UnifiedToolScreen(toolRoute = Screen.Converter.route, onBack = run { composer.startReplaceGroup(584195553)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        val invalid = composer.changedInstance(navController)
        val cached = composer.rememberedValue()
        // Either condition forces a rebuild: Composer.Empty marks a slot never written, and
        // invalid marks a different controller instance.
        val remembered = if (invalid || cached === Composer.Empty) {
            // popBackStack yields a Boolean; the trailing Unit makes the lambda's result Unit, so
            // the cast to Function0<Unit> holds.
            val callback = {
                navController.popBackStack()
                Unit
            }
            composer.updateRememberedValue(callback)
            callback
        } else {
            cached
        }
        // Paired with startReplaceGroup so that onBack, onOpenHistory and onOpenSettings each
        // keep a separate remembered slot.
        composer.endReplaceGroup()
        // The value read from the slot is Any?, so it is cast back to Function0<Unit> before being
        // passed as onBack.
        remembered as Function0<Unit> }, onOpenHistory = run { composer.startReplaceGroup(584197873)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        val invalid1 = composer.changedInstance(navController)
        val cached1 = composer.rememberedValue()
        val remembered1 = if (invalid1 || cached1 === Composer.Empty) {
            // Pushes the History route onto the back stack above the converter entry.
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
        remembered1 as Function0<Unit> }, onOpenSettings = run { composer.startReplaceGroup(584200722)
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
        remembered2 as Function0<Unit> }) } as Function2<Composer, Int, Unit>)(composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
