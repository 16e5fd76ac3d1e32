/*
 * Shows the cropper destination by composing CropperScreen with one back callback that pops the
 * navigation stack. The callback lives in a remembered slot inside a replaceable group on the
 * given Composer. Recompositions with the same NavHostController reuse one lambda instance.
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
import com.ralrenor.feature.cropper.CropperScreen

// Content of the cropper destination; the back callback is remembered per nav controller instance.
@Suppress("FunctionName", "ComposableNaming")
internal class CropperEntry(
    private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C56@2376L32,56@2345L64:AppNavigation.kt#et6dtp")
        if (isTraceInProgress()) {
            traceEventStart(525346523, changed, -1, "com.ralrenor.core.ui.navigation.AppNavigation.<anonymous>.<anonymous>.<anonymous> (AppNavigation.kt:56)")
        }
        (@Composable { CropperScreen(onBack = run { composer.startReplaceGroup(584187873)
        sourceInformation(composer, "CC(remember):AppNavigation.kt#9igjgp")
        val invalid = composer.changedInstance(navController)
        val cached = composer.rememberedValue()
        // On the first pass the slot holds Composer.Empty and a new lambda is stored; after that
        // it is rebuilt only if changedInstance sees a different controller.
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
        // The slot value is Any?, so it is cast to Function0<Unit>; the composable body is then
        // run with the same Composer and a mask of 0.
        remembered as Function0<Unit> }) } as Function2<Composer, Int, Unit>)(composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
