/*
 * Fills History through a real batch save, then opens it from another tool's bottom bar. It checks
 * each entry's size change and gallery Uri, deletes one entry, and clears the rest until the empty
 * message shows. The steps depend on each other, so they run as one test.
 */
package com.ralrenor.records

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralrenor.MainActivity
import com.ralrenor.answerPicker
import com.ralrenor.image
import com.ralrenor.openTool
import com.ralrenor.standins.DeviceStandIns
import com.ralrenor.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** History, opened from a tool's bottom bar, with the results that Batch saved. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    init {
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun savedResultsShowThenOneIsDeletedThenAllAreCleared() {
        rule.openTool("Batch Processing")
        rule.onNodeWithText("Add images").performClick()
        // No target is typed before Start, so the run uses the field's default value.
        rule.answerPicker(rule.image("h0.jpg", 64, 64), rule.image("h1.jpg", 64, 64))
        rule.onNodeWithText("Start").performClick()
        rule.waitForText("Save all")
        rule.onNodeWithText("Save all").performClick()
        rule.waitForText("Successfully saved 2 of 2")
        // Back returns to Home, so openTool can search from there again.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Convert Image is used only because its bottom bar offers History.
        rule.openTool("Convert Image")
        rule.onNodeWithText("History").performClick()

        // Entries are written off the main thread, so the test waits until both Batch Compressor
        // entries are listed.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Batch Compressor").fetchSemanticsNodes().size == 2 }
        // Each entry shows its size before and after, in KB.
        rule.onAllNodesWithText(" KB -> ", substring = true).assertCountEquals(2)
        // The saved locations are MediaStore content Uris, not the cache files that were picked.
        rule.onAllNodesWithText("content://media/", substring = true).assertCountEquals(2)
        rule.onAllNodesWithText("Delete")[0].performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Batch Compressor").fetchSemanticsNodes().size == 1 }
        // Clear all removes the remaining entry, and its button disappears once the list is empty.
        rule.onNodeWithText("Clear all").performClick()
        rule.waitForText("No history yet")
        rule.onNodeWithText("Clear all").assertDoesNotExist()
    }
}
