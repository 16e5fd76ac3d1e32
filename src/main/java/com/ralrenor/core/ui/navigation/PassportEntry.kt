/*
 * Shows the passport destination: PassportScreen is composed with a back callback that pops the
 * navigation stack. invoke opens a trace section when tracing is on, composes the screen through
 * the given Composer, then closes the section. The callback is kept in the composition and reused
 * while the NavHostController instance stays the same.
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
import com.ralrenor.feature.passport.PassportScreen

// Content of the passport destination; the back callback is remembered per nav controller instance.
@Suppress("FunctionName", "ComposableNaming")
internal class PassportEntry(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C67@2941L32,67@2909L65:AppNavigation.kt#et6dtp")
        if (isTraceInProgress()) {
            traceEventStart(1095618329, changed, -1, "com.ralrenor.core.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:67)")
        }
        (@Composable { PassportScreen(onBack = run { composer.startReplaceGroup(584205953)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        // Compares by identity against the controller stored at this point last time; the current
        // one is stored for the next pass.
        val invalid = composer.changedInstance(navController)
        val cached = composer.rememberedValue()
        val remembered = if (invalid || cached === Composer.Empty) {
            // popBackStack returns a Boolean, so the trailing Unit gives the lambda the
            // Function0<Unit> shape it is cast to below.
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
        remembered as Function0<Unit> }) } as Function2<Composer, Int, Unit>)(composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
