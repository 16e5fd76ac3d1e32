package com.ralrenor.records

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import com.ralrenor.MainActivity
import com.ralrenor.standins.DeviceStandIns
import com.ralrenor.waitForText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Settings, opened from Home: choices kept through DataStore, the theme applied by MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    init {
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The brightness (sum of channels) of the screen's background near its bottom corner. */
    private fun brightness(): Int {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val pixel = bitmap.getPixel(view.width - 4, view.height - 4)
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)
    }

    @Test
    fun themeFormatAndQualityStayAfterTheActivityIsRecreated() {
        rule.onNodeWithContentDescription("Open settings").performClick()
        rule.onNodeWithText("Dark").performClick()
        rule.onNodeWithText("WEBP").performScrollTo().performClick()
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        // A recreate at once would cancel the screen's write before it starts, which no user is quick
        // enough to do.
        rule.waitUntil(10_000) { runBlocking { rule.activity.settingsRepository.settings.first().defaultQuality == 40 } }
        rule.activityRule.scenario.recreate()
        rule.waitForText("Default quality: 40")
        rule.onNodeWithText("Dark").assertIsSelected()
        rule.onNodeWithText("WEBP").assertIsSelected()
    }

    /**
     * Real pixels, in a test of its own: after a recreate under native graphics, Robolectric's
     * native runtime aborts the JVM when a later test's coil thumbnails reach ImageDecoder.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theDarkThemeDarkensTheScreenAtOnce() {
        rule.onNodeWithContentDescription("Open settings").performClick()
        rule.waitForIdle()
        val light = brightness()
        assertTrue("light $light", light > 600)
        rule.onNodeWithText("Dark").performClick()
        rule.waitUntil(10_000) { brightness() < light / 2 }
    }
}
