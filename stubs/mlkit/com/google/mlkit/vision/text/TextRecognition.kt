// Stand-in for ML Kit's text recognition (com.google.mlkit:text-recognition), whose library is
// Android native code that can't run here: the image is read by Debian's tesseract
// (packages tesseract-ocr, tesseract-ocr-eng), run as `tesseract <file> stdout`.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.File
import java.io.IOException

/**
 * Hands out text recognizers.
 */
object TextRecognition {
    /** The Latin options are tesseract's default English model, so they select nothing more. */
    @JvmStatic
    fun getClient(@Suppress("UNUSED_PARAMETER") options: TextRecognizerOptions): TextRecognizer = TextRecognizer()
}

/**
 * Reads the text of an image; each call runs its own tesseract process.
 */
class TextRecognizer internal constructor() {

    /** The image is written to a temporary PNG for tesseract; the task holds its text or its failure. */
    fun process(image: InputImage): Task<Text> =
        try {
            val file = File.createTempFile("ocr", ".png")
            try {
                file.outputStream().use { image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                val process = ProcessBuilder("tesseract", file.path, "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start()
                val output = process.inputStream.bufferedReader().use { it.readText() }
                val exit = process.waitFor()
                if (exit != 0) throw IOException("tesseract exited with $exit")
                Tasks.forResult(Text(output.trim()))
            } finally {
                file.delete()
            }
        } catch (cause: Exception) {
            Tasks.forException(cause)
        }

    /** Nothing is held between calls. */
    fun close() = Unit
}

/**
 * The text read from an image, lines joined by newlines.
 */
class Text internal constructor(val text: String)
