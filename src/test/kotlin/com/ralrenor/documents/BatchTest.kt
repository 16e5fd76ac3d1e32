/*
 * Drives the batch compress screen in MainActivity under Robolectric: generated images go through
 * the picker, are compressed to a KB target and saved, and the gallery bytes are then checked.
 * Another test covers how the target input is handled. A third runs BatchProcessor directly and
 * cancels a stalled run.
 */
package com.ralrenor.documents

import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.ralrenor.MainActivity
import com.ralrenor.answerPicker
import com.ralrenor.core.common.AppResult
import com.ralrenor.domain.engine.BatchItemStatus
import com.ralrenor.domain.engine.BatchProcessor
import com.ralrenor.domain.engine.ImageProcessor
import com.ralrenor.domain.engine.ProcessingRequest
import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ProcessingProgress
import com.ralrenor.galleryImages
import com.ralrenor.image
import com.ralrenor.openTool
import com.ralrenor.standins.DeviceStandIns
import com.ralrenor.waitForText
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Batch compress, opened from Home: added images compressed to a target size and saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BatchTest {
    /**
     * The init block runs before the rule property below is initialised, so the install call is
     * done before the rule starts the activity.
     */
    init {
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** A 600 x 600 JPEG of noisy blocks, far over the targets below. */
    private fun noise(name: String): Uri = rule.image(name, 600, 600) {
        val paint = Paint()
        // Seeding from the name gives each file name the same pixels on every run, while b0, b1
        // and b2 still differ from one another.
        val random = Random(name.hashCode())
        for (x in 0 until 600 step 8) for (y in 0 until 600 step 8) {
            paint.color = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))
            drawRect(x.toFloat(), y.toFloat(), x + 8f, y + 8f, paint)
        }
    }

    private fun addImages(vararg uris: Uri) {
        rule.openTool("Batch Processing")
        rule.onNodeWithText("Add images").performClick()
        rule.answerPicker(*uris)
        // Each added item is expected to show "Pending", one row per URI, before any run starts.
        rule.onAllNodesWithText("Pending").assertCountEquals(uris.size)
    }

    @Test
    fun threeImagesAtATargetAreSavedAtOrUnderIt() {
        addImages(noise("b0.jpg"), noise("b1.jpg"), noise("b2.jpg"))
        rule.onNode(hasSetTextAction()).performTextReplacement("30")
        rule.onNodeWithText("Start").performClick()
        // Allows up to 60 s of real time for all three rows to reach Success.
        rule.waitUntil(60_000) { rule.onAllNodesWithText("Success: ", substring = true).fetchSemanticsNodes().size == 3 }
        // The rows turn to Success before the run ends; Save all shows once it has.
        rule.waitForText("Save all")
        rule.onNodeWithText("Save all").performClick()
        rule.waitForText("Successfully saved 3 of 3")
        val saved = rule.galleryImages()
        assertEquals(3, saved.size)
        // 30 * 1024 = 30720 bytes. The limit is checked against the saved bytes, not against the
        // KB figure shown in the rows.
        saved.forEach { assertTrue("${it.size} bytes", it.size <= 30 * 1024) }
    }

    @Test
    fun aNonDigitIsRefusedAndAnEmptyOrZeroTargetStartsNothing() {
        addImages(rule.image("a.jpg", 40, 40), rule.image("b.jpg", 40, 40))
        val target = rule.onNode(hasSetTextAction())
        target.performTextReplacement("4x")
        // The field must still read 100 after "4x", so the whole edit is refused and the value it
        // held before stays.
        target.assert(hasText("100"))
        target.performTextReplacement("")
        rule.onNodeWithText("Start").assertIsNotEnabled()
        target.performTextReplacement("0")
        // "0" is not empty, so Start is enabled and can be clicked, yet both items must stay
        // Pending.
        rule.onNodeWithText("Start").performClick()
        // A started run would mark the items within a few milliseconds.
        Thread.sleep(500)
        rule.waitForIdle()
        rule.onAllNodesWithText("Pending").assertCountEquals(2)
    }

    @Test
    fun aCancelledRunLetsTheNextSelectionAndRunIn() = runBlocking {
        // An engine whose inspection never returns, so the run is cancelled with an item in hand.
        val stalled = object : ImageProcessor {
            // awaitCancellation suspends until the coroutine is cancelled, so the only item stays
            // in Processing while its inspection is still in flight.
            override suspend fun inspect(uri: Uri): AppResult<ImageInfo> = awaitCancellation()
            override suspend fun process(request: ProcessingRequest, onProgress: (ProcessingProgress) -> Unit) = error("not reached")
        }
        val processor = BatchProcessor(stalled)
        processor.setItems(listOf(Uri.parse("content://media/1")))
        val run = launch(Dispatchers.Default) { processor.processAll(30) }
        // single() also requires the list to hold exactly one item. The 10 s timeout makes the
        // test fail instead of hang if Processing never appears.
        withTimeout(10_000) { processor.items.first { it.single().state == BatchItemStatus.State.Processing } }
        run.cancelAndJoin()
        // Once cancelAndJoin returns, the processing flag must already be false, so the cancelled
        // run clears it on its way out.
        assertFalse(processor.isProcessing.value)
        processor.setItems(listOf(Uri.parse("content://media/2"), Uri.parse("content://media/3")))
        // The new selection replaces the old one, so the list holds two items, not three.
        assertEquals(2, processor.items.value.size)
    }
}
