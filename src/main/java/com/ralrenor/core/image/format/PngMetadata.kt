package com.ralrenor.core.image.format

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.CRC32
import kotlin.math.roundToInt

/**
 * Minimal, dependency-free PNG `pHYs` (physical pixel dimensions) chunk support —
 * the standard way to carry DPI in a PNG.
 *
 * This walks the chunk stream directly: the `IHDR` chunk is always first (PNG spec),
 * so a `pHYs` written right after it lands where decoders look, and [writeDpi]
 * copies the source file chunk by chunk into a temp and renames it over the
 * original. Every failure returns false/null.
 */
object PngMetadata {

    /**
     * Embeds [dpi] as an `IHDR`-following `pHYs` chunk, dropping any existing
     * `pHYs` first so the bytes reflect exactly this metadata. Returns whether
     * [file] now carries the chunk.
     */
    fun writeDpi(file: File, dpi: Int): Boolean {
        // The temp file sits in the same directory, so the final rename stays on one filesystem; a
        // leftover temp from an earlier run is overwritten.
        val temp = File(file.parentFile, file.name + ".dpi.tmp")
        val ok = try {
            BufferedInputStream(FileInputStream(file), IO_BUFFER_SIZE).use { source ->
                BufferedOutputStream(FileOutputStream(temp), IO_BUFFER_SIZE).use { output ->
                    copyWithDpi(DataInputStream(source), DataOutputStream(output), dpi)
                }
            }
        } catch (_: Throwable) {
            false
        }
        val written = ok && temp.exists() && temp.length() > 0
        // The original is deleted before the rename because File.renameTo need not replace an
        // existing file; a failed step before that removes the temp.
        if (!written || !file.delete()) {
            temp.delete()
            return false
        }
        // With the original gone, a failed rename falls back to copying the temp's bytes, and the
        // temp is only removed once the file holds them, so the image is never lost.
        val moved = temp.renameTo(file) || runCatching { temp.copyTo(file, overwrite = true) }.isSuccess
        if (moved) temp.delete()
        return moved
    }

    /**
     * Reads the `pHYs` DPI from [file], or null when absent, metre-unknown, or
     * the file is not a readable PNG. Never throws.
     */
    fun readDpi(file: File): Int? = try {
        BufferedInputStream(FileInputStream(file), IO_BUFFER_SIZE).use { readDpi(it) }
    } catch (_: Throwable) {
        null
    }

    /**
     * Reads the `pHYs` DPI from a PNG [stream] (positioned at the signature),
     * or null. The stream is not closed.
     */
    fun readDpi(stream: InputStream): Int? {
        // The extra buffer may read ahead, so the caller's stream position after return is not at
        // the end of any particular chunk.
        val input = DataInputStream(BufferedInputStream(stream))
        if (!consumeSignature(input)) return null
        while (true) {
            val length = try {
                input.readInt()
            } catch (_: Throwable) {
                return null // truncated before IEND — malformed
            }
            if (length < 0) return null
            val type = readType(input) ?: return null
            when (type) {
                "pHYs" -> {
                    // pHYs data is 9 bytes: X and Y pixels-per-unit as 4-byte ints, then a unit
                    // byte.
                    if (length < 9) return null
                    val ppuX = input.readInt()
                    input.readInt() // y axis — assume square pixels
                    val unit = input.readByte()
                    // Example: 11811 px/m ÷ 39.37 ≈ 299.99 → 300 DPI.
                    return if (unit == UNIT_METRE && ppuX > 0) pixelsPerMetreToDpi(ppuX) else null
                }
                "IDAT", "IEND" -> return null // pHYs must precede pixel data
                else -> {
                    // length + CRC_BYTES is a Long, so a length near Int.MAX_VALUE cannot overflow.
                    skipFully(input, length + CRC_BYTES)
                }
            }
        }
    }

    private fun copyWithDpi(input: DataInputStream, output: DataOutputStream, dpi: Int): Boolean {
        val signature = ByteArray(8)
        input.readFully(signature)
        if (!isPngSignature(signature)) return false
        output.write(signature)
        var wrotePhys = false
        while (true) {
            val length = try {
                input.readInt()
            } catch (_: Throwable) {
                // The stream ended before IEND; the temp is discarded by writeDpi.
                return false
            }
            if (length < 0) return false
            val type = readType(input) ?: return false
            when (type) {
                "pHYs" -> skipFully(input, length + CRC_BYTES) // replaced by the chunk written after IHDR
                else -> {
                    // A huge declared length throws here; writeDpi's catch turns that into false.
                    val data = ByteArray(length)
                    input.readFully(data)
                    val crc = input.readInt()
                    writeChunk(output, type, data, crc)
                    // Since IHDR is the first chunk, the new pHYs becomes the second chunk, ahead
                    // of any IDAT.
                    if (type == "IHDR") {
                        writePhys(output, dpi)
                        wrotePhys = true
                    }
                    if (type == "IEND") {
                        if (!wrotePhys) return false // no IHDR seen — not a PNG stream
                        output.flush()
                        return true
                    }
                }
            }
        }
    }

    private fun writePhys(output: DataOutputStream, dpi: Int) {
        // Example: 300 DPI × 39.37 ≈ 11811 pixels per metre on both axes.
        val ppm = dpiToPixelsPerMetre(dpi)
        val data = ByteArray(9)
        putInt(data, 0, ppm)
        putInt(data, 4, ppm)
        data[8] = UNIT_METRE
        val type = "pHYs".toByteArray(Charsets.US_ASCII)
        val crc = CRC32()
        crc.update(type)
        crc.update(data)
        output.writeInt(data.size)
        output.write(type)
        output.write(data)
        // The CRC covers the type and data bytes only, not the length.
        output.writeInt(crc.value.toInt())
    }

    private fun writeChunk(output: DataOutputStream, type: String, data: ByteArray, crc: Int) {
        output.writeInt(data.size)
        output.write(type.toByteArray(Charsets.US_ASCII))
        output.write(data)
        output.writeInt(crc) // original CRC is reused — content is byte-identical
    }

    private fun consumeSignature(input: DataInputStream): Boolean = try {
        val signature = ByteArray(8)
        input.readFully(signature)
        isPngSignature(signature)
    } catch (_: Throwable) {
        false
    }

    private fun readType(input: DataInputStream): String? = try {
        val type = ByteArray(4)
        input.readFully(type)
        String(type, Charsets.US_ASCII)
    } catch (_: Throwable) {
        null
    }

    private fun isPngSignature(bytes: ByteArray): Boolean =
        bytes.size >= 8 &&
            bytes[0] == 0x89.toByte() && bytes[1] == 0x50.toByte() &&
            bytes[2] == 0x4E.toByte() && bytes[3] == 0x47.toByte() &&
            bytes[4] == 0x0D.toByte() && bytes[5] == 0x0A.toByte() &&
            bytes[6] == 0x1A.toByte() && bytes[7] == 0x0A.toByte()

    private fun putInt(bytes: ByteArray, offset: Int, value: Int) {
        bytes[offset] = (value ushr 24).toByte()
        bytes[offset + 1] = (value ushr 16).toByte()
        bytes[offset + 2] = (value ushr 8).toByte()
        bytes[offset + 3] = value.toByte()
    }

    private fun skipFully(stream: InputStream, count: Long) {
        var remaining = count
        while (remaining > 0) {
            val skipped = stream.skip(remaining)
            if (skipped <= 0) {
                // skip may return 0 before EOF, so one byte is read to tell the two apart; at EOF
                // it returns early and the next read fails.
                if (stream.read() < 0) return
                remaining -= 1
            } else remaining -= skipped
        }
    }

    private const val UNIT_METRE: Byte = 1

    /** chunk CRC (4 bytes) that follows every length + type + data. */
    private const val CRC_BYTES: Long = 4

    /**
     * 8 KiB buffer.
     */
    private const val IO_BUFFER_SIZE = 1 shl 13

    /**
     * Equal to 1 / 0.0254, since an inch is 0.0254 m.
     */
    private const val INCHES_PER_METRE = 39.3700787401575

    /** DPI → pixels per metre as stored in `pHYs` (unit = metre). */
    fun dpiToPixelsPerMetre(dpi: Int): Int = (dpi * INCHES_PER_METRE).roundToInt()

    /** Pixels per metre → DPI. */
    fun pixelsPerMetreToDpi(pixelsPerMetre: Int): Int = (pixelsPerMetre / INCHES_PER_METRE).roundToInt()
}
