package com.ralrenor.core.image.decode

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import androidx.exifinterface.media.ExifInterface
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.image.format.FormatSniffer
import com.ralrenor.core.image.format.PngMetadata
import com.ralrenor.core.image.format.SniffedFormat
import com.ralrenor.core.logging.Logger
import com.ralrenor.domain.model.ImageError
import com.ralrenor.domain.model.ImageInfo
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import javax.inject.Inject

/**
 * Inspects a content:// source and reports its metadata without decoding
 * full-resolution pixels: dimensions and format (from bounds-only decoding),
 * byte size, whether the image may carry transparency (a small downsampled
 * probe), the EXIF orientation, and the declared density where one exists.
 */
class ImageSourceInspector @Inject constructor(
    private val contentResolver: ContentResolver,
    private val logger: Logger,
) {

    /**
     * Inspects [uri] and returns its metadata.
     *
     * On success returns an [AppResult.Success] containing the [ImageInfo].
     * Otherwise returns an [AppResult.Failure] with a specific [ImageError]:
     * - [ImageError.SourceUnavailable] if the stream cannot be opened or is empty.
     * - [ImageError.CorruptFile] if bounds decoding yields invalid dimensions.
     * - [ImageError.PermissionDenied] if the file is not accessible.
     * - [ImageError.UnsupportedFormat] if the format cannot be decoded.
     * - [ImageError.OutOfMemory] if inspection triggered an out of memory error.
     * - [ImageError.Unknown] for any other failure.
     */
    fun inspect(uri: Uri): AppResult<ImageInfo> {
        return try {
            // 1) Sniff the format first so unsupported formats fail before
            //    bounds decoding.
            val header = readHeader(uri)
                ?: return AppResult.Failure(ImageError.SourceUnavailable)
            val sniffed = FormatSniffer.sniff(header)

            // This runs before bounds decoding, so an unsupported format never reaches BitmapFactory.
            supportError(sniffed)?.let { return AppResult.Failure(it) }

            // 2) Read bounds (no pixels).
            val bounds = decodeBounds(uri)
                ?: return AppResult.Failure(ImageError.SourceUnavailable)
            // When bounds decoding fails, BitmapFactory leaves outWidth and outHeight at -1, so this
            // check catches an undecodable stream that still opened.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return AppResult.Failure(ImageError.CorruptFile)
            }

            val orientation = readOrientation(uri, sniffed)
            // A 90° or 270° EXIF rotation swaps the reported width and height, so a 4000x3000 sensor
            // image tagged 90° is reported as 3000x4000. Mirroring alone never swaps them.
            val rotated = orientation.degrees == 90 || orientation.degrees == 270

            val info = ImageInfo(
                uri = uri,
                width = if (rotated) bounds.outHeight else bounds.outWidth,
                height = if (rotated) bounds.outWidth else bounds.outHeight,
                sizeBytes = readSizeBytes(uri),
                mimeType = mimeType(sniffed),
                hasAlpha = probeAlpha(uri, sniffed, bounds),
                orientationDegrees = orientation.degrees,
                dpi = readDpi(uri, sniffed),
                mirrored = orientation.mirrored,
            )
            logger.d(TAG, "inspected ${info.width}x${info.height} ${sniffed.name} ${info.sizeBytes}B alpha=${info.hasAlpha} rot=${info.orientationDegrees}")
            AppResult.Success(info)
        } catch (e: OutOfMemoryError) {
            logger.w(TAG, "out of memory during inspection", e)
            AppResult.Failure(ImageError.OutOfMemory)
        } catch (e: SecurityException) {
            logger.w(TAG, "no permission for source", e)
            AppResult.Failure(ImageError.PermissionDenied)
        } catch (e: FileNotFoundException) {
            logger.w(TAG, "source cannot be opened", e)
            AppResult.Failure(ImageError.SourceUnavailable)
        } catch (e: Exception) {
            logger.w(TAG, "inspection failed", e)
            AppResult.Failure(ImageError.Unknown(e))
        }
    }

    /**
     * The decode support matrix: unreadable formats, HEIF below API 28 and
     * AVIF below API 31 fail here at inspection.
     */
    private fun supportError(sniffed: SniffedFormat): ImageError? = when {
        !sniffed.readable -> ImageError.UnsupportedFormat(null)
        // HEIF decoding needs API 28 (P). AVIF decoding needs API 31 (S).
        sniffed == SniffedFormat.Heif && Build.VERSION.SDK_INT < Build.VERSION_CODES.P ->
            ImageError.UnsupportedFormat("HEIC")
        sniffed == SniffedFormat.Avif && Build.VERSION.SDK_INT < Build.VERSION_CODES.S ->
            ImageError.UnsupportedFormat("AVIF")                   // API 31+ only
        else -> null
    }

    /** First bytes of the stream, for magic-byte sniffing. */
    private fun readHeader(uri: Uri): ByteArray? =
        openStream(uri)?.use { stream ->
            val buffer = ByteArray(FormatSniffer.HEADER_BYTES)
            // A single read may return fewer bytes than asked, so this loops until 32 bytes are
            // read or the stream ends.
            var total = 0
            while (total < buffer.size) {
                val read = stream.read(buffer, total, buffer.size - total)
                if (read <= 0) break
                total += read
            }
            // A file shorter than 32 bytes yields a shorter header. An empty stream yields null,
            // which inspect reports as SourceUnavailable.
            if (total <= 0) null else buffer.copyOf(total)
        }

    /**
     * Returns null only when the stream cannot be opened. A failed decode still returns the
     * options, with -1 dimensions.
     */
    private fun decodeBounds(uri: Uri): BitmapFactory.Options? =
        openStream(uri)?.use { stream ->
            BitmapFactory.Options().apply { inJustDecodeBounds = true }
                .also { BitmapFactory.decodeStream(stream, null, it) }
        }

    private fun readSizeBytes(uri: Uri): Long {
        // Metadata first; reading the stream is the last resort.
        runCatching {
            contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        val size = cursor.getLong(0)
                        // A zero or negative size is treated as unknown and falls through to the
                        // next method. Each method sits in its own runCatching, so a throwing
                        // provider only skips that method.
                        if (size > 0) return size
                    }
                }
        }
        runCatching {
            contentResolver.openAssetFileDescriptor(uri, "r")?.use { fd ->
                val length = fd.length
                // An AssetFileDescriptor reports -1 (UNKNOWN_LENGTH) when the length is unknown,
                // which this check rejects.
                if (length > 0) return length
            }
        }
        // Last resort: count bytes without keeping them.
        runCatching {
            openStream(uri)?.use { stream ->
                var total = 0L
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read <= 0) break
                    // The total is a Long so that sources over 2 GiB do not overflow.
                    total += read
                }
                if (total > 0) return total
            }
        }
        logger.w(TAG, "source size unknown")
        // Zero means the size could not be determined. It is not an error.
        return 0L
    }

    private data class Orientation(val degrees: Int, val mirrored: Boolean)

    private fun readOrientation(uri: Uri, sniffed: SniffedFormat): Orientation {
        // Only read EXIF where it can exist (JPEG, HEIF, WebP and PNG).
        // Other formats get the identity.
        val mayHaveExif = sniffed == SniffedFormat.Jpeg ||
            sniffed == SniffedFormat.Heif || sniffed == SniffedFormat.WebP ||
            sniffed == SniffedFormat.Png
        if (!mayHaveExif) return Orientation(0, false)

        /**
         * A missing stream or unreadable EXIF yields the identity orientation instead of failing
         * inspection.
         */
        return runCatching {
            openStream(uri)?.use { stream ->
                val exif = ExifInterface(stream)
                // The DEGREES, not the raw EXIF constants: ROTATE_180 is 3 and
                // ROTATE_90 is 6, so an int comparison against the constants
                // would reject the half-turn and collide the quarter-turns.
                Orientation(
                    degrees = normaliseDegrees(exif.rotationDegrees),
                    mirrored = exif.isFlipped,
                )
            } ?: Orientation(0, false)
        }.getOrDefault(Orientation(0, false))
    }

    /** Folds any multiple of 90° (and its negatives) into 0 / 90 / 180 / 270. */
    private fun normaliseDegrees(degrees: Int): Int =
        ((degrees % 360) + 360) % 360

    /**
     * The density the source declares, when it declares one:
     * - JPEG: EXIF resolution tags (unit + rational).
     * - PNG: read by [PngMetadata].
     * Other formats report null.
     */
    private fun readDpi(uri: Uri, sniffed: SniffedFormat): Int? = runCatching {
        when (sniffed) {
            SniffedFormat.Jpeg -> openStream(uri)?.use { stream ->
                val exif = ExifInterface(stream)
                // Only INCH (2) and CENTIMETER (3) describe real density;
                // a missing unit is treated as inches.
                val unit = exif.getAttributeInt(
                    ExifInterface.TAG_RESOLUTION_UNIT,
                    ExifInterface.RESOLUTION_UNIT_INCHES.toInt(),
                )
                // A missing X resolution yields null rather than an assumed default density.
                val xres = exif.getAttribute(ExifInterface.TAG_X_RESOLUTION)
                    ?: return@use null                       // no signal declared
                // Accepts "300" or the rational "72/1". A zero or unparsable denominator, or more
                // than one slash, yields null.
                val parts = xres.split('/')
                val value = when (parts.size) {
                    1 -> parts[0].trim().toDoubleOrNull()
                    2 -> {
                        val num = parts[0].trim().toDoubleOrNull()
                        val den = parts[1].trim().toDoubleOrNull()
                        if (num == null || den == null || den == 0.0) null else num / den
                    }
                    else -> null
                } ?: return@use null
                when (unit) {
                    ExifInterface.RESOLUTION_UNIT_INCHES.toInt() -> value.toInt()
                    // Pixels per centimetre are converted to per inch and truncated, so 118 px/cm
                    // becomes 299 dpi. Any unit other than inches or centimetres gives null.
                    ExifInterface.RESOLUTION_UNIT_CENTIMETERS.toInt() -> (value * 2.54).toInt()
                    else -> null
                }?.takeIf { it > 0 }
            }

            SniffedFormat.Png -> openStream(uri)?.use { PngMetadata.readDpi(it) }

            else -> null
        }
    }.getOrNull()

    /**
     * A small decode, downsampled to about [PROBE_MAX_SIDE] pixels, checking
     * every pixel for transparency. Formats that cannot carry alpha answer
     * without decoding at all.
     */
    private fun probeAlpha(
        uri: Uri,
        sniffed: SniffedFormat,
        bounds: BitmapFactory.Options,
    ): Boolean {
        // Determine whether the format can carry alpha
        // Formats that cannot carry alpha return false without decoding
        val canHaveAlpha = when (sniffed) {
            SniffedFormat.Jpeg, SniffedFormat.Bmp, SniffedFormat.Unknown -> false
            SniffedFormat.Png, SniffedFormat.WebP, SniffedFormat.Gif,
            SniffedFormat.Avif, SniffedFormat.Heif -> true
        }
        if (!canHaveAlpha) return false

        // Downsample to ~64px so we only inspect a thumbnail-scale bitmap
        val inSample = DecodePlanner.computeInSampleSize(
            sourceWidth = bounds.outWidth,
            sourceHeight = bounds.outHeight,
            requestedWidth = PROBE_MAX_SIDE,
            requestedHeight = PROBE_MAX_SIDE,
        )
        val probe = try {
            openStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(
                    stream,
                    null,
                    BitmapFactory.Options().apply {
                        inSampleSize = inSample
                        // We only use pixels to check alpha; decode into ARGB_8888 to preserve alpha
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    },
                )
            }
        } catch (e: OutOfMemoryError) {
            logger.w(TAG, "alpha probe out of memory", e)
            // This line is only reached for alpha-capable formats, so a failed probe reports true.
            // Wrongly reporting transparency is preferred over dropping it.
            return canHaveAlpha
        } catch (e: Exception) {
            logger.w(TAG, "alpha probe failed", e)
            return canHaveAlpha
        } ?: return canHaveAlpha

        if (probe.width <= 0 || probe.height <= 0) {
            probe.recycle()
            return canHaveAlpha
        }

        // If reading the pixels fails, the result stays true, for the same reason as the failed
        // probe above.
        var result = canHaveAlpha
        try {
            // Pull all pixels at once and check for any alpha < 255
            val pixels = IntArray(probe.width * probe.height)
            // The stride equals the width, so rows pack with no gaps. Each int is ARGB, so a pixel
            // such as 0x80FF0000 has alpha 0x80 and marks the image as transparent.
            probe.getPixels(pixels, 0, probe.width, 0, 0, probe.width, probe.height)
            // If any pixel has alpha channel < 0xFF, mark this image as transparent
            result = pixels.any { (it ushr 24) != 0xFF }
        } catch (e: OutOfMemoryError) {
            logger.w(TAG, "alpha probe out of memory", e)
        } catch (e: Exception) {
            logger.w(TAG, "alpha probe failed", e)
        } finally {
            // Always recycle bitmap so native memory is freed
            probe.recycle()
        }
        return result
    }

    /**
     * Every step opens its own stream because each one consumes what it reads. The buffered
     * wrapper supports mark/reset for decoders that rewind.
     */
    private fun openStream(uri: Uri): InputStream? =
        contentResolver.openInputStream(uri)?.let { raw ->
            raw as? BufferedInputStream ?: BufferedInputStream(raw, 8192)
        }

    private fun mimeType(sniffed: SniffedFormat): String = when (sniffed) {
        SniffedFormat.Jpeg -> "image/jpeg"
        SniffedFormat.Png -> "image/png"
        SniffedFormat.WebP -> "image/webp"
        SniffedFormat.Gif -> "image/gif"
        SniffedFormat.Avif -> "image/avif"
        SniffedFormat.Heif -> "image/heif"
        SniffedFormat.Bmp -> "image/bmp"
        SniffedFormat.Unknown -> "application/octet-stream"
    }

    private companion object {
        const val TAG = "Inspector"
        /**
         * A 64-pixel side keeps the probe bitmap at thumbnail scale while still sampling the whole
         * image.
         */
        const val PROBE_MAX_SIDE = 64
    }
}
