/*
 * Compresses a bitmap into JPEG, PNG or WebP, either only to count the encoded bytes or to write
 * them to a file. Both paths clamp quality the same way and map the format through
 * toCompressFormat. A size from measure therefore matches what encodeToFile writes for the same
 * bitmap, format and quality.
 */
package com.ralrenor.core.image.encode

import android.graphics.Bitmap
import android.os.Build
import com.ralrenor.domain.model.ImageFormat
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import javax.inject.Inject

class BitmapEncoder @Inject constructor() {

    /** Encode into a discarding stream to learn the output size without disk I/O. */
    fun measure(bitmap: Bitmap, format: ImageFormat, quality: Int): Long? {
        val sink = CountingOutputStream()
        // Quality is clamped, so 0 becomes 1 and 150 becomes 100. A false from compress yields
        // null instead of a partial count.
        val ok = bitmap.compress(format.toCompressFormat(), quality.coerceIn(1, 100), sink)
        return if (ok) sink.bytesWritten else null
    }

    /** Encode once to [file]; returns the written byte count, or null on failure. */
    @Throws(IOException::class)
    fun encodeToFile(
        bitmap: Bitmap,
        format: ImageFormat,
        quality: Int,
        file: File,
    ): Long? {
        file.parentFile?.mkdirs()
        val stream = CountingSinkStream(BufferedOutputStream(FileOutputStream(file)))
        val ok = stream.use { out ->
            bitmap.compress(format.toCompressFormat(), quality.coerceIn(1, 100), out).also {
                out.flush()
            }
        }
        // The file was already opened above, so a failed compress deletes it before returning
        // null.
        if (!ok) {
            file.delete()
            return null
        }
        return stream.bytesWritten
    }

    private fun ImageFormat.toCompressFormat(): Bitmap.CompressFormat = when (this) {
        ImageFormat.JPEG -> Bitmap.CompressFormat.JPEG
        ImageFormat.PNG -> Bitmap.CompressFormat.PNG
        ImageFormat.WEBP ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bitmap.CompressFormat.WEBP_LOSSY
            } else {
                @Suppress("DEPRECATION")
                Bitmap.CompressFormat.WEBP
            }
    }
}
