package com.ralrenor.core.image.format

/**
 * Pure, context-free format detection from leading magic bytes. Kept free of Android types
 * so it can be unit-tested exhaustively on the JVM.
 */
object FormatSniffer {

    /** Number of leading bytes required to classify every supported format. */
    const val HEADER_BYTES = 32

    private val PNG_SIGNATURE = byteArrayOf(
        0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A,
    )

    private val HEIF_BRANDS = setOf(
        "heic", "heix", "hevc", "hevx", "mif1", "msf1", "heim", "heis",
    )
    private val AVIF_BRANDS = setOf("avif", "avis")

    fun sniff(header: ByteArray): SniffedFormat {
        // Fewer than 4 bytes is always Unknown, even for a 2–3 byte JPEG or BMP prefix.
        if (header.size < 4) return SniffedFormat.Unknown

        // JPEG: FF D8 FF
        if (header.unsignedByteAt(0) == 0xFF &&
            header.unsignedByteAt(1) == 0xD8 &&
            header.unsignedByteAt(2) == 0xFF
        ) {
            return SniffedFormat.Jpeg
        }

        // PNG: 89 'P' 'N' 'G' 0D 0A 1A 0A
        if (header.size >= 8 && header.startsWith(PNG_SIGNATURE)) {
            return SniffedFormat.Png
        }

        // GIF: "GIF87a" / "GIF89a"
        if (header.size >= 6 && header.ascii(0, 3) == "GIF") {
            return SniffedFormat.Gif
        }

        // BMP: "BM"
        if (header.unsignedByteAt(0) == 0x42 && header.unsignedByteAt(1) == 0x4D) {
            return SniffedFormat.Bmp
        }

        // WebP: "RIFF" .... "WEBP"
        if (header.size >= 12 && header.ascii(0, 4) == "RIFF" && header.ascii(8, 4) == "WEBP") {
            return SniffedFormat.WebP
        }

        // ISO BMFF (HEIF/AVIF): ftyp box at offset 4, brand at offset 8.
        if (header.size >= 12 && header.ascii(4, 4) == "ftyp") {
            // The brand is lowercased before lookup, so "AVIF" and "avif" both match.
            val brand = header.ascii(8, 4).lowercase()
            return when (brand) {
                in HEIF_BRANDS -> SniffedFormat.Heif
                in AVIF_BRANDS -> SniffedFormat.Avif
                else -> SniffedFormat.Unknown
            }
        }

        return SniffedFormat.Unknown
    }

    /**
     * Returns -1 past the end, so comparisons against real byte values fail instead of throwing.
     */
    private fun ByteArray.unsignedByteAt(index: Int): Int =
        if (index < size) this[index].toInt() and 0xFF else -1

    private fun ByteArray.ascii(offset: Int, length: Int): String {
        // An out-of-range slice yields "", which never equals any tag compared here.
        if (offset + length > size) return ""
        return String(this, offset, length, Charsets.US_ASCII)
    }

    private fun ByteArray.startsWith(prefix: ByteArray): Boolean {
        if (size < prefix.size) return false
        for (i in prefix.indices) {
            if (this[i] != prefix[i]) return false
        }
        return true
    }
}
