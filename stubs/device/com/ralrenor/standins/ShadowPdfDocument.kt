// Stand-in for the device's PDF writer, android.graphics.pdf.PdfDocument, which fails under
// Robolectric ("document is closed!"): a Robolectric shadow that draws each page on a bitmap the
// size of its PageInfo and writes a real PDF through Apache PDFBox. Registered by the test class
// path's robolectric.properties (shadows=com.ralrenor.standins.ShadowPdfDocument) or
// @Config(shadows = [ShadowPdfDocument::class]).
package com.ralrenor.standins

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Keeps the finished pages, each its PageInfo and the bitmap drawn through its canvas.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {

    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, Bitmap>>()
    private var current: Bitmap? = null

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        current = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += page.info to checkNotNull(current) { "no page started" }
        current = null
    }

    /** One PDF page per finished page, of its PageInfo's size, its bitmap drawn over the page. */
    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { document ->
            for ((info, bitmap) in pages) {
                val width = info.pageWidth.toFloat()
                val height = info.pageHeight.toFloat()
                val page = PDPage(PDRectangle(width, height)).also(document::addPage)
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
                image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
                PDPageContentStream(document, page).use {
                    it.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f, width, height)
                }
            }
            document.save(out)
        }
    }
}
