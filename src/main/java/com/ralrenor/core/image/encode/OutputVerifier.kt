/*
 * Checks a just-written image file in a fixed order and returns either the first failure or the
 * size and dimensions. It checks existence, then non-zero length, then a header sniff against the
 * expected format, then a bounds-only decode, then an optional exact size match. Each failed check
 * after existence deletes the file before returning.
 */
package com.ralrenor.core.image.encode

import android.graphics.BitmapFactory
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.image.format.FormatSniffer
import com.ralrenor.core.image.format.SniffedFormat
import com.ralrenor.core.logging.Logger
import com.ralrenor.domain.model.ImageError
import com.ralrenor.domain.model.ImageFormat
import java.io.File
import javax.inject.Inject

/**
 * Post-write verification. The output is checked to exist, be non-empty,
 * have the expected header and dimensions, and be decodable. A zero-byte
 * file is always a failure.
 */
class OutputVerifier @Inject constructor(
    private val logger: Logger,
) {

    fun verify(
        file: File,
        expectedFormat: ImageFormat,
        expectedWidth: Int? = null,
        expectedHeight: Int? = null,
    ): AppResult<VerifiedOutput> {
        // A missing file is reported without a delete, since there is nothing to remove.
        if (!file.exists() || !file.isFile) {
            logger.e(TAG, "output missing after write")
            return AppResult.Failure(ImageError.OutputFailed("missing"))
        }
        val size = file.length()
        if (size <= 0L) {
            file.delete()
            logger.e(TAG, "output was empty")
            return AppResult.Failure(ImageError.OutputFailed("empty"))
        }

        // Read up to 32 header bytes for format sniffing.
        val header = runCatching {
            file.inputStream().use { input ->
                val buffer = ByteArray(FormatSniffer.HEADER_BYTES)
                var read = 0
                // read may return fewer bytes than asked, so the loop runs until the buffer is
                // full or the stream ends. copyOf then trims to what arrived, so a 20-byte file
                // yields a 20-byte header.
                while (read < buffer.size) {
                    val n = input.read(buffer, read, buffer.size - read)
                    if (n <= 0) break
                    read += n
                }
                buffer.copyOf(read.coerceAtLeast(0))
            }
        }.getOrNull()
        val sniffed = header?.let { FormatSniffer.sniff(it) }
        // If reading threw, header and sniffed are null, which never equals an expected format. An
        // unreadable file therefore fails here as format.
        if (sniffed != expectedFormat.sniffedFormat()) {
            file.delete()
            logger.e(TAG, "output format did not match ${expectedFormat.name}")
            return AppResult.Failure(ImageError.OutputFailed("format"))
        }

        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. A thrown
        // exception is swallowed and leaves them non-positive, which the next check catches.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching {
            file.inputStream().buffered().use { BitmapFactory.decodeStream(it, null, bounds) }
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            file.delete()
            logger.e(TAG, "output was not decodable")
            return AppResult.Failure(ImageError.OutputFailed("corrupt"))
        }

        // Dimensions are compared only when both are given. Expecting 800x600 but decoding 800x601
        // fails as dimensions.
        if (expectedWidth != null && expectedHeight != null &&
            (bounds.outWidth != expectedWidth || bounds.outHeight != expectedHeight)
        ) {
            file.delete()
            logger.e(
                TAG,
                "expected ${expectedWidth}x$expectedHeight but wrote " +
                    "${bounds.outWidth}x${bounds.outHeight}",
            )
            return AppResult.Failure(ImageError.OutputFailed("dimensions"))
        }

        return AppResult.Success(VerifiedOutput(size, bounds.outWidth, bounds.outHeight))
    }

    private fun ImageFormat.sniffedFormat(): SniffedFormat = when (this) {
        ImageFormat.JPEG -> SniffedFormat.Jpeg
        ImageFormat.PNG -> SniffedFormat.Png
        ImageFormat.WEBP -> SniffedFormat.WebP
    }

    private companion object {
        const val TAG = "Verifier"
    }
}
