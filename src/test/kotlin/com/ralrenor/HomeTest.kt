/*
 * Drives the real MainActivity under Robolectric and checks Home. It covers the popular row,
 * search narrowing by title and keyword, the empty-result message, and navigation from Home to a
 * tool, back, and on to Settings. Each test starts from a fresh activity created by the compose
 * rule.
 */
package com.ralrenor

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ralrenor.standins.DeviceStandIns
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start and Home, through MainActivity as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    init {
        // This runs in the constructor, before the rule property below is initialised, because
        // Kotlin runs init blocks and property initialisers in declaration order.
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The search field is the only node with a set-text action, and replacing its text is what a
     * user typing there would do.
     */
    private fun search(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun startOpensOnHomeWithTheRegistrysPopularTools() {
        rule.onNodeWithText("Search tools").assertExists()
        rule.onNodeWithText("Popular").assertExists()
        // The registry's first tool stands in the popular row and in its category.
        rule.onAllNodesWithText("Passport Photo Maker").assertCountEquals(2)
    }

    @Test
    fun searchNarrowsByTitleAndKeywordAndSaysWhenNothingMatches() {
        // "bulk" is not in the title "Batch Processing", so this match must come from the tool's
        // keywords.
        search("bulk")
        rule.onNodeWithText("Batch Processing").assertExists()
        rule.onNodeWithText("Passport Photo Maker").assertDoesNotExist()
        search("zzzz")
        rule.onNodeWithText("No tools found").assertExists()
    }

    @Test
    fun tappingAToolOpensItsRouteAndSettingsOpensSettings() {
        search("ocr")
        rule.onNodeWithText("Extract Text (OCR)").performClick()
        // The search field disappearing shows that Home has left the screen, not merely been
        // covered.
        rule.onNodeWithText("Search tools").assertDoesNotExist()
        rule.onNodeWithText("Choose image").assertExists()
        // System back returns to Home, where the settings button is found by its content
        // description.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithContentDescription("Open settings").performClick()
        rule.onNodeWithText("Appearance").assertExists()
    }
}
