/*
 * Opens each job of the unified tool screen from Home in MainActivity under Robolectric, picks an
 * image, taps the Process checkmark and checks the result. The checks cover size under a KB
 * target, pixel size, the WEBP container, EXIF DPI, OCR text with the clipboard, and a transparent
 * background cut-out. The pick, process and save helpers fix the order every test follows: choose
 * an image, wait for the checkmark to enable, tap it, wait for a result text, then save and read
 * the newest gallery file. Other tests cover refused settings and an unreadable source.
 */
package com.ralrenor.unified

import android.content.ClipboardManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.exifinterface.media.ExifInterface
import com.ralrenor.MainActivity
import com.ralrenor.answerPicker
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.image.decode.ImageSourceInspector
import com.ralrenor.core.logging.NoOpLogger
import com.ralrenor.domain.model.ImageError
import com.ralrenor.galleryImages
import com.ralrenor.image
import com.ralrenor.openTool
import com.ralrenor.standins.DeviceStandIns
import com.ralrenor.waitForText
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The unified tool screen's jobs, each opened from Home, run on a picked image and saved. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnifiedToolTest {
    /**
     * The init block runs before the rule below is created, so the install call comes before the
     * activity is launched.
     */
    init {
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** An 800 x 600 photo-like JPEG: noisy blocks that don't compress well. */
    private fun photo(): Uri = rule.image("photo.jpg", 800, 600) {
        val paint = Paint()
        // The fixed seed gives the same pixels on every call, so sizes and results repeat from one
        // run to the next.
        val random = Random(7)
        for (x in 0 until 800 step 8) for (y in 0 until 600 step 8) {
            paint.color = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))
            drawRect(x.toFloat(), y.toFloat(), x + 8f, y + 8f, paint)
        }
    }

    /**
     * The default argument is evaluated on each call, so every pick made without a uri calls
     * photo() again.
     */
    private fun pick(title: String, uri: Uri = photo()) {
        rule.openTool(title)
        rule.onNodeWithText("Choose image").performClick()
        rule.answerPicker(uri)
    }

    /** Taps the checkmark once the picked image is inspected, and waits for [shown]. */
    private fun process(shown: String = "Save to gallery") {
        // The checkmark is expected to stay disabled until the picked image has been inspected,
        // and up to 10 s is allowed for it to enable.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Process") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Process").performClick()
        rule.waitForText(shown)
    }

    /** Saves the output and gives the gallery's newest file. */
    private fun save(): ByteArray {
        rule.onNodeWithText("Save to gallery").performScrollTo().performClick()
        rule.waitForText("Saved to Gallery!")
        return rule.galleryImages().last()
    }

    private fun size(bytes: ByteArray) = BitmapFactory.Options().apply {
        // inJustDecodeBounds reads only the header: decodeByteArray returns null but fills in
        // outWidth and outHeight, so no pixels are allocated.
        inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, this)
    }.let { it.outWidth to it.outHeight }

    @Test
    fun compressMeetsTheTargetAndTheSaveIsInHistory() {
        pick("Reduce Image Size in KB")
        rule.onNode(hasSetTextAction()).performTextReplacement("40")
        process("Target of 40 KB met")
        val saved = save()
        // The limit is 40 * 1024 = 40960 bytes.
        assertTrue("${saved.size} bytes", saved.size <= 40 * 1024)
        rule.onNodeWithText("History").performClick()
        rule.waitForText("compressor")
        // History shows the saved size in whole KB by integer division; for example, 39,500 bytes
        // shows as 38 KB.
        rule.waitForText("-> ${saved.size / 1024} KB")
    }

    @Test
    fun resizeGivesTheAskedSideAndKeepsTheAspect() {
        pick("Resize Image Pixel")
        rule.onNodeWithText("Width").performTextReplacement("400")
        // Width 400 from an 800 × 600 source keeps the 4:3 aspect: height = 400 × 600 ÷ 800 = 300.
        process("Dimensions: 400 × 300")
        assertEquals(400 to 300, size(save()))
        rule.onNodeWithText("Process another").performScrollTo().performClick()
        rule.onNodeWithText("Width").performTextReplacement("")
        // With the width cleared and the height set to 150, width = 150 × 800 ÷ 600 = 200.
        rule.onNodeWithText("Height").performTextReplacement("150")
        process("Dimensions: 200 × 150")
        assertEquals(200 to 150, size(save()))
    }

    @Test
    fun convertWritesWebp() {
        pick("Convert Image")
        rule.onNodeWithText("WEBP").performScrollTo().performClick()
        process("Format: WEBP")
        val saved = save()
        // A WEBP file is a RIFF container: "RIFF" at bytes 0–3, a size at bytes 4–7, then "WEBP"
        // at bytes 8–11.
        assertEquals("RIFF", String(saved, 0, 4))
        assertEquals("WEBP", String(saved, 8, 4))
    }

    @Test
    fun dpiIsWrittenIntoTheSavedJpeg() {
        pick("DPI Tool")
        rule.onNodeWithText("DPI").performTextReplacement("150")
        process("DPI: 150")
        val exif = ExifInterface(save().inputStream())
        // 150 DPI is stored as the rational "150/1", with inches as the unit.
        assertEquals("150/1", exif.getAttribute(ExifInterface.TAG_X_RESOLUTION))
        assertEquals(ExifInterface.RESOLUTION_UNIT_INCHES.toInt(), exif.getAttributeInt(ExifInterface.TAG_RESOLUTION_UNIT, 0))
    }

    @Test
    fun signatureTakesThePresetSizeUnderItsTarget() {
        pick("Generate Signature")
        // On the signature screen, the first text field is taken as the KB target.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("10")
        rule.onNodeWithText("256×64").performScrollTo().performClick()
        process("Dimensions: 256 × 64")
        val saved = save()
        assertEquals(256 to 64, size(saved))
        assertTrue("${saved.size} bytes", saved.size <= 10 * 1024)
    }

    @Test
    fun ocrShowsTheWordsAndCopiesThem() {
        val uri = rule.image("text.png", 900, 240) {
            drawColor(Color.WHITE)
            // Large, anti-aliased black text on white, for the recogniser to read.
            drawText("HELLO WORLD", 40f, 150f, Paint().apply { textSize = 110f; color = Color.BLACK; isAntiAlias = true })
        }
        pick("Extract Text (OCR)", uri)
        process("Extracted text")
        rule.waitForText("HELLO WORLD")
        rule.onNodeWithText("Copy").performScrollTo().performClick()
        // Copy must put exactly the recognised text into the first item of the system clipboard.
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("HELLO WORLD", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun removeBackgroundClearsTheBorderAndKeepsTheSubject() {
        val uri = rule.image("subject.png", 400, 300) {
            drawColor(Color.WHITE)
            drawCircle(200f, 150f, 100f, Paint().apply { color = Color.RED })
        }
        pick("Remove Background", uri)
        process()
        rule.onNodeWithContentDescription("Background removed").assertExists()
        val saved = save()
        val cutout = BitmapFactory.decodeByteArray(saved, 0, saved.size)
        // Both far corners lie in the white border and must come out fully transparent, while the
        // centre of the circle must stay opaque red.
        assertEquals(0, Color.alpha(cutout.getPixel(0, 0)))
        assertEquals(0, Color.alpha(cutout.getPixel(399, 299)))
        val subject = cutout.getPixel(200, 150)
        assertTrue(Integer.toHexString(subject), Color.alpha(subject) == 255 && Color.red(subject) > 240 && Color.green(subject) < 16)
    }

    @Test
    fun missingOrBadSettingsAreRefused() {
        pick("Reduce Image Size in KB")
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        process("Please enter a valid target size")
        // The Back button leaves this tool, so the next one can be opened from Home.
        rule.onNodeWithText("Back").performClick()
        pick("Resize Image Pixel")
        process("Please enter width or height")
        rule.onNodeWithText("Back").performClick()
        pick("DPI Tool")
        rule.onNodeWithText("DPI").performTextReplacement("0")
        process("Please enter a valid DPI")
        rule.onNodeWithText("DPI").performTextReplacement("5000")
        // 5000 gets past the DPI check that refused 0, but processing itself fails, so the general
        // failure text is shown.
        process("Failed to process image.")
    }

    @Test
    fun anUnreadableFileIsReportedAndCannotBeProcessed() {
        val file = File(rule.activity.cacheDir, "broken.jpg").apply { writeText("not an image") }
        pick("Convert Image", Uri.fromFile(file))
        rule.waitForText("Could not read image details")
        // A file that exists but cannot be decoded leaves the checkmark disabled.
        rule.onNodeWithContentDescription("Process").assertIsNotEnabled()
        // A source that can no longer be opened (its file deleted) is unavailable, not unknown.
        file.delete()
        // The inspector is built directly with NoOpLogger, outside the screen, so its result for
        // the deleted file can be read.
        val inspected = ImageSourceInspector(rule.activity.contentResolver, NoOpLogger).inspect(Uri.fromFile(file))
        assertEquals(AppResult.Failure(ImageError.SourceUnavailable), inspected)
    }
}
