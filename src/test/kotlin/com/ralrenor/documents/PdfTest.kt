/*
 * Runs Image to PDF from Home on three picked images of different widths and colours. It reorders
 * and removes images in the list, generates the PDF into a file chosen through the save picker,
 * and then opens it with PDFBox. The checks cover the page count, the A4 page size, and the
 * colours in each page's single embedded image, which together confirm the final order.
 */
package com.ralrenor.documents

import android.graphics.Color
import android.net.Uri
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
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Image to PDF, opened from Home: picked images, reordered and removed, one A4 page each. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfTest {
    init {
        DeviceStandIns.install()
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun threeImagesOneMovedOneRemovedGiveTwoPagesInTheChosenOrder() {
        rule.openTool("Image to PDF")
        rule.onNodeWithText("SELECT IMAGES").performClick()
        val colours = listOf(Color.RED, Color.GREEN, Color.BLUE)
        // The images are red, green and blue at 300, 400 and 500 px wide and 400 px tall. They are
        // written as p0.jpg to p2.jpg and returned from the picker in that order.
        rule.answerPicker(*colours.mapIndexed { i, c -> rule.image("p$i.jpg", 300 + 100 * i, 400) { drawColor(c) } }.toTypedArray())
        rule.onNodeWithText("3 Images Selected").assertExists()
        // Red, green, blue -> green, red, blue -> green, blue.
        rule.onAllNodesWithText("v")[0].performClick()
        // The X buttons follow the current list order, so index 1 is red after the move above.
        rule.onAllNodesWithText("X")[1].performClick()
        rule.onNodeWithText("2 Images Selected").assertExists()

        rule.onNodeWithText("GENERATE PDF").performClick()
        // The save picker is answered with a file in the cache, so PDFBox can read the output
        // directly.
        val pdf = File(rule.activity.cacheDir, "out.pdf")
        rule.answerPicker(Uri.fromFile(pdf))
        rule.waitForText("PDF Saved Successfully!")

        Loader.loadPDF(pdf).use { document ->
            assertEquals(2, document.numberOfPages)
            // Each image is fitted and centred on A4: white above it, its colour in the middle.
            val pages = document.pages.map { page ->
                assertEquals(595f, page.mediaBox.width)
                // 595 x 842 points is A4 in portrait.
                assertEquals(842f, page.mediaBox.height)
                val resources = page.resources
                // single() fails if a page carries no image or more than one, so each page must
                // embed exactly one.
                val image = (resources.getXObject(resources.xObjectNames.single()) as PDImageXObject).image
                // Row 5 is near the top of the embedded image and the second sample is its centre.
                // Both are snapped so JPEG noise does not matter.
                snap(image.getRGB(image.width / 2, 5)) to snap(image.getRGB(image.width / 2, image.height / 2))
            }
            // Green then blue shows that the move and the removal both reached the PDF.
            assertEquals(listOf(Color.WHITE to Color.GREEN, Color.WHITE to Color.BLUE), pages)
        }
    }

    /** [argb] with each channel rounded to 0 or 255. */
    private fun snap(argb: Int): Int = Color.rgb(Color.red(argb) / 128 * 255, Color.green(argb) / 128 * 255, Color.blue(argb) / 128 * 255)
}
