package com.ralrenor.core.data

import com.ralrenor.core.domain.model.presets.FileSizePreset
import com.ralrenor.core.domain.model.presets.OfficialPreset
import com.ralrenor.core.domain.model.presets.PixelPreset

/**
 * Hard-coded registry of standard government/examination preset values.
 */
object PresetRegistry {

    /**
     * Maximum file size presets.
     */
    val fileSizePresets: List<FileSizePreset> = listOf(
        5, 10, 15, 20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 150, 200, 300, 400, 500
    ).map { kb ->
        FileSizePreset(
            id = "kb_$kb",
            label = "$kb KB",
            targetBytes = kb * 1024L
        )
    } + listOf(1, 2).map { mb ->
        FileSizePreset(
            id = "mb_$mb",
            label = "$mb MB",
            targetBytes = mb * 1024L * 1024L
        )
    }

    /**
     * Common pixel dimension presets.
     */
    val pixelPresets: List<PixelPreset> = listOf(
        PixelPreset("px_100", "100 × 100", 100, 100),
        PixelPreset("px_140x60", "140 × 60", 140, 60),
        PixelPreset("px_200x230", "200 × 230", 200, 230),
        PixelPreset("px_240x320", "240 × 320", 240, 320),
        PixelPreset("px_300x300", "300 × 300", 300, 300),
        PixelPreset("px_320x240", "320 × 240", 320, 240),
        PixelPreset("px_480x640", "480 × 640", 480, 640),
        PixelPreset("px_512x512", "512 × 512", 512, 512),
        PixelPreset("px_600x600", "600 × 600", 600, 600),
        PixelPreset("px_1024x576", "1024 × 576", 1024, 576)
    )

    /**
     * Official document and exam application presets.
     */
    val officialPresets: List<OfficialPreset> = listOf(
        // Passport: 35x45 mm @ 300 DPI
        OfficialPreset(
            id = "passport_35x45",
            name = "Passport",
            label = "35×45 mm",
            widthMm = 35.0, heightMm = 45.0, xDpi = 300, yDpi = 300
        ),
        OfficialPreset(
            id = "passport_3.5x4.5",
            name = "Passport",
            label = "3.5×4.5 cm",
            widthMm = 35.0, heightMm = 45.0, xDpi = 300, yDpi = 300
        ),
        OfficialPreset(
            id = "passport_2x2",
            name = "Passport",
            label = "2×2 inch",
            // 2 inch = 50.8 mm
            widthMm = 50.8, heightMm = 50.8, xDpi = 300, yDpi = 300
        ),
        OfficialPreset(
            id = "passport_50x70",
            name = "Passport",
            label = "50×70 mm",
            widthMm = 50.0, heightMm = 70.0, xDpi = 300, yDpi = 300
        ),
        // Photo: 3×4 cm @ 300 DPI
        OfficialPreset(
            id = "photo_3x4",
            name = "Photo",
            label = "3×4 cm",
            widthMm = 30.0, heightMm = 40.0, xDpi = 300, yDpi = 300
        ),
        // Signature: 60×20 mm @ 300 DPI, ≤20 KB
        OfficialPreset(
            id = "signature_60x20",
            name = "Signature",
            label = "60×20 mm",
            widthMm = 60.0, heightMm = 20.0, xDpi = 300, yDpi = 300,
            maxFileSizeBytes = 20 * 1024L
        ),
        OfficialPreset(
            id = "signature_50x20",
            name = "Signature",
            label = "50×20 mm",
            widthMm = 50.0, heightMm = 20.0, xDpi = 300, yDpi = 300
        ),
        // PAN NSDL Portal: @ 200 DPI
        OfficialPreset(
            id = "pan_nsdl_photo",
            name = "PAN NSDL",
            label = "Photo",
            widthMm = 25.0, heightMm = 35.0, xDpi = 200, yDpi = 200,
            maxFileSizeBytes = 50 * 1024L
        ),
        OfficialPreset(
            id = "pan_nsdl_signature",
            name = "PAN NSDL",
            label = "Signature",
            widthMm = 45.0, heightMm = 20.0, xDpi = 200, yDpi = 200,
            maxFileSizeBytes = 50 * 1024L
        ),
        // PAN UTI Portal: @ 300 DPI
        OfficialPreset(
            id = "pan_uti_photo",
            name = "PAN UTI",
            label = "Photo",
            widthPxMin = 213, widthPxMax = 213,
            heightPxMin = 213, heightPxMax = 213,
            xDpi = 300, yDpi = 300,
            maxFileSizeBytes = 30 * 1024L
        ),
        // GATE: Photo 35×45mm, Sign 250×80px
        OfficialPreset(
            id = "gate_photo",
            name = "GATE",
            label = "Photo",
            widthMm = 35.0, heightMm = 45.0,
            minFileSizeBytes = 5 * 1024L,
            maxFileSizeBytes = 1 * 1024 * 1024L
        ),
        OfficialPreset(
            id = "gate_signature",
            name = "GATE",
            label = "Signature",
            widthPxMin = 250, widthPxMax = 580,
            heightPxMin = 80, heightPxMax = 180,
            minFileSizeBytes = 3 * 1024L,
            maxFileSizeBytes = 1 * 1024 * 1024L
        ),
        // UPSC
        OfficialPreset(
            id = "upsc_photo",
            name = "UPSC",
            label = "Photo",
            minFileSizeBytes = 20 * 1024L,
            maxFileSizeBytes = 200 * 1024L
        ),
        OfficialPreset(
            id = "upsc_signature",
            name = "UPSC",
            label = "Signature",
            widthPxMin = 350, widthPxMax = 500,
            minFileSizeBytes = 20 * 1024L,
            maxFileSizeBytes = 100 * 1024L
        ),
        // TNPSC
        OfficialPreset(
            id = "tnpsc_photo",
            name = "TNPSC",
            label = "Photo",
            maxFileSizeBytes = 40 * 1024L
        ),
        OfficialPreset(
            id = "tnpsc_signature",
            name = "TNPSC",
            label = "Signature",
            widthMm = 35.0, heightMm = 15.0,
            minFileSizeBytes = 10 * 1024L,
            maxFileSizeBytes = 20 * 1024L
        )
    )
}
