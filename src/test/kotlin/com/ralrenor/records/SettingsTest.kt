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
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Settings, opened from Home: choices kept through DataStore, the theme applied by MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    init {
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The brightness (sum of channels) of the screen's background near its bottom corner. */
    private fun brightness(): Int {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        val pixel = bitmap.getPixel(view.width - 4, view.height - 4)
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)
    }

    @Test
    fun themeFormatAndQualityStayAfterRecreateAndDarkDarkensTheScreen() {
        rule.onNodeWithContentDescription("Open settings").performClick()
        val light = brightness()
        rule.onNodeWithText("Dark").performClick()
        rule.onNodeWithText("WEBP").performScrollTo().performClick()
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        assertTrue("light $light, dark ${brightness()}", brightness() < light / 2)

        rule.activityRule.scenario.recreate()
        rule.waitForText("Default quality: 40")
        rule.onNodeWithText("Dark").assertIsSelected()
        rule.onNodeWithText("WEBP").assertIsSelected()
        assertTrue(brightness() < light / 2)
    }
}
