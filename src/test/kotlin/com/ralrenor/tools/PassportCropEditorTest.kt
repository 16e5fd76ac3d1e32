/*
 * Opens the passport, crop and image editor screens from Home in MainActivity under Robolectric,
 * picks generated or unreadable images, runs each job and decodes what lands in the gallery.
 * Passport output is checked for pixel size and EXIF resolution. Crop output is checked for its
 * size and for which source pixels it holds, and editor output for its brightness along with undo,
 * redo and reset. Two tests check that a new pick drops the work left from the previous image. One
 * checks that a failed inspection blocks processing on all three screens.
 */
package com.ralrenor.tools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.exifinterface.media.ExifInterface
import com.ralrenor.MainActivity
import com.ralrenor.answerPicker
import com.ralrenor.galleryImages
import com.ralrenor.image
import com.ralrenor.openTool
import com.ralrenor.standins.DeviceStandIns
import com.ralrenor.waitForText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The passport, crop and editor jobs, each opened from Home, run on a picked image and saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PassportCropEditorTest {
    /**
     * The init block runs before the rule below is created, so the install call comes before the
     * activity is launched.
     */
    init {
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * All three screens use the "Select Image" label, so one helper opens a tool and answers its
     * picker with the given uri.
     */
    private fun pick(title: String, uri: Uri) {
        rule.openTool(title)
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(uri)
    }

    /** Scrolls the passport screen's list to [text] and taps it. */
    private fun tapInList(text: String) {
        // This expects exactly one scrollable node. Scrolling it to the text first brings that row
        // of the lazy list into the tree, so it can then be found and tapped.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    /**
     * Returns the first text of the node whose text contains the prefix; it is used to read the
     * live crop rectangle.
     */
    private fun shownText(prefix: String) = rule.onNode(hasText(prefix, substring = true))
        .fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    private fun decode(bytes: ByteArray) = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * This is a text file with a .jpg name: the extension does not make it decodable, so its
     * inspection fails.
     */
    private fun notAnImage(): Uri = Uri.fromFile(File(rule.activity.cacheDir, "notes.jpg").apply { writeText("not an image") })

    @Test
    fun passportHasThePresetsPixelSizeAtTheChosenDpi() {
        pick("Passport Photo Maker", rule.image("p.jpg", 800, 600))
        rule.waitForText("Source: 800 x 600 px")
        // The pixel size is mm ÷ 25.4 × DPI, rounded to the nearest pixel: 50 mm gives 393.7, so
        // 394, and 70 mm gives 551.2, so 551, whatever the size of the 800 × 600 source.
        tapInList("Passport - 50×70 mm")
        tapInList("200 DPI")
        tapInList("Create Passport Photo")
        // 50 x 70 mm at 200 DPI.
        rule.waitForText("Dimensions: 394 x 551 px")
        rule.onNodeWithText("DPI: 200").assertExists()
        tapInList("Save to Gallery")
        rule.waitForText("Saved to Gallery!")
        val saved = rule.galleryImages().last()
        assertEquals(394 to 551, decode(saved).let { it.width to it.height })
        // XResolution is stored as a rational, so 200 DPI reads back as "200/1".
        val exif = ExifInterface(saved.inputStream())
        assertEquals("200/1", exif.getAttribute(ExifInterface.TAG_X_RESOLUTION))
        assertEquals("200/1", exif.getAttribute(ExifInterface.TAG_Y_RESOLUTION))
        assertEquals(ExifInterface.RESOLUTION_UNIT_INCHES.toInt(), exif.getAttributeInt(ExifInterface.TAG_RESOLUTION_UNIT, 0))
    }

    @Test
    fun cropSavesTheDraggedRectangle() {
        // Red grows with x, green with y, so the saved pixels tell where the crop was taken.
        pick("Crop Image", rule.image("c.png", 400, 300, Bitmap.CompressFormat.PNG) {
            val paint = Paint()
            for (x in 0 until 400 step 4) for (y in 0 until 300 step 4) {
                // Each channel is coordinate × 255 ÷ size in integer maths. Red runs from 0 to 252
                // across the 400 px width, and green from 0 to 251 down the 300 px height.
                paint.color = Color.rgb(x * 255 / 400, y * 255 / 300, 0)
                drawRect(x.toFloat(), y.toFloat(), x + 4f, y + 4f, paint)
            }
        })
        rule.waitForText("Crop: 400 x 300 px at (0, 0)")
        // From near the top-left corner towards the middle: that corner moves.
        rule.onNodeWithContentDescription("Image to crop").performTouchInput {
            // The offsets are in the image node's own pixels, not the bitmap's. The drag starts 2
            // px inside the top-left corner and ends 40% across and 50% down, taking 300 ms.
            swipe(Offset(2f, 2f), Offset(width * 0.4f, height * 0.5f), 300)
        }
        rule.waitForIdle()
        val (w, h, left, top) = Regex("""Crop: (\d+) x (\d+) px at \((\d+), (\d+)\)""")
            .find(shownText("Crop:"))!!.destructured.toList().map(String::toInt)
        // Only the dragged corner may move. The right and bottom edges must still reach 400 and
        // 300, and the left and top must each have moved more than 50 px.
        assertTrue("left $left top $top", left > 50 && top > 50 && left + w == 400 && top + h == 300)
        rule.onNodeWithText("Crop").performScrollTo().performClick()
        rule.waitForText("Result: $w x $h px")
        rule.onNodeWithText("Save to Gallery").performScrollTo().performClick()
        rule.waitForText("Saved to Gallery!")
        val saved = decode(rule.galleryImages().last())
        assertEquals(w to h, saved.width to saved.height)
        // Pixel (2, 2) of the crop comes from about (left + 2, top + 2) in the source, so its
        // colour should match the gradient at that point. For example, left = 160 gives an
        // expected red of 160 × 255 ÷ 400 = 102. The tolerance of 12 covers a few 4 px blocks,
        // each worth about 2.5 levels.
        val corner = saved.getPixel(2, 2)
        assertEquals(left * 255 / 400.0, Color.red(corner).toDouble(), 12.0)
        assertEquals(top * 255 / 300.0, Color.green(corner).toDouble(), 12.0)
    }

    @Test
    fun aNewPickDropsTheCropOfTheImageItReplaces() {
        // The large source is cropped first, and the small one is picked while that crop may still
        // be running.
        val large = rule.image("large.jpg", 3000, 2000)
        val small = rule.image("small.jpg", 200, 100)
        pick("Crop Image", large)
        rule.waitForText("Crop: 3000 x 2000 px")
        rule.onNodeWithText("Crop").performScrollTo().performClick()
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(small)
        rule.waitForText("Crop: 200 x 100 px")
        // The first crop still ends, giving the button back, but its result is not shown.
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Crop") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Result:", substring = true)).assertDoesNotExist()
    }

    @Test
    fun editorBrightensTheSavedImageAndUndoRedoResetRestoreTheParameters() {
        pick("Image Editor", rule.image("e.jpg", 200, 100) { drawColor(Color.rgb(100, 100, 100)) })
        val sliders = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        // The editor's sliders are found by their SetProgress action, and up to 30 s is allowed
        // for all three to be enabled. Index 0 is the slider that shows as Exposure.
        rule.waitUntil(30_000) { rule.onAllNodes(sliders and isEnabled()).fetchSemanticsNodes().size == 3 }
        rule.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        rule.waitForText("Exposure: 50")
        fun tap(button: String, shown: String) {
            rule.onNodeWithText(button).performScrollTo().performClick()
            rule.waitForText(shown)
        }
        tap("Undo", "Exposure: 0")
        // With one edit in the history, a single undo empties it and disables Undo.
        rule.onNodeWithText("Undo").assertIsNotEnabled()
        tap("Redo", "Exposure: 50")
        rule.onNodeWithText("Redo").assertIsNotEnabled()
        tap("Reset", "Exposure: 0")
        // Reset leaves the parameters at their defaults and disables itself. It is still recorded
        // as a step, so the next Undo brings Exposure back to 50.
        rule.onNodeWithText("Reset").assertIsNotEnabled()
        tap("Undo", "Exposure: 50")
        tap("Apply & Save", "Saved: ")
        val saved = decode(rule.galleryImages().last())
        // The source is a flat grey of 100, so a centre red above 135 shows that Exposure 50
        // brightened the saved image.
        assertTrue("${Color.red(saved.getPixel(100, 50))}", Color.red(saved.getPixel(100, 50)) > 135)
    }

    @Test
    fun aNewPickInTheEditorStartsWithoutTheAdjustmentsOfTheImageItReplaces() {
        val gray = Color.rgb(100, 100, 100)
        pick("Image Editor", rule.image("e.jpg", 200, 100) { drawColor(gray) })
        val sliders = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)
        rule.waitUntil(30_000) { rule.onAllNodes(sliders and isEnabled()).fetchSemanticsNodes().size == 3 }
        rule.onAllNodes(sliders)[0].performSemanticsAction(SemanticsActions.SetProgress) { it(50f) }
        rule.waitForText("Exposure: 50")
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(rule.image("f.jpg", 200, 100) { drawColor(gray) })
        // The second image opens at Exposure 0, with no undo history carried over from the first.
        rule.waitForText("Exposure: 0")
        rule.onNodeWithText("Undo").assertIsNotEnabled()
        rule.waitUntil(30_000) { rule.onAllNodes(hasText("Apply & Save") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Apply & Save").performScrollTo().performClick()
        rule.waitForText("Saved: ")
        val saved = decode(rule.galleryImages().last())
        // This is the same grey, saved with no adjustment, so its red must stay within 6 of 100.
        assertEquals(100.0, Color.red(saved.getPixel(100, 50)).toDouble(), 6.0)
    }

    @Test
    fun aFailedInspectionShowsItsMessageAndProcessingThenDoesNothing() {
        // A new pick drops the previous image's details, so processing waits for its inspection.
        pick("Passport Photo Maker", rule.image("p.jpg", 800, 600))
        rule.waitForText("Source: 800 x 600 px")
        rule.onNodeWithText("Select Image").performClick()
        rule.answerPicker(notAnImage())
        // The message stands below the button, out of the list's view until it scrolls there.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Create Passport Photo"))
        rule.waitForText("Could not read image details")
        // Tapping Create after a failed inspection must leave the message in place and produce no
        // Dimensions line.
        rule.onNodeWithText("Create Passport Photo").performClick()
        rule.onNodeWithText("Could not read image details").assertExists()
        rule.onNode(hasText("Dimensions:", substring = true)).assertDoesNotExist()
        // Pressing back through the activity's dispatcher leaves this tool, so the next pick can
        // open another one.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        pick("Crop Image", notAnImage())
        rule.waitForText("Could not read image details")
        rule.onNodeWithText("Crop").performClick()
        rule.onNodeWithText("Could not read image details").assertExists()
        rule.onNode(hasText("Result:", substring = true)).assertDoesNotExist()
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

        pick("Image Editor", notAnImage())
        // The editor words its inspection failure differently from the other two screens.
        rule.waitForText("Failed to read image info")
    }
}
