/*
 * Defines a fixed, in-memory catalogue of tools as a singleton: category label strings, the full
 * list of Tool entries built from them, and an ordered list of ids for popular tools. Each Tool
 * pairs one of the category constants with a Material icon and the route string of a Screen
 * destination. Nothing here is mutable, so the lists are built once when the object is first
 * accessed and can then be read from anywhere.
 */
package com.ralrenor.feature.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Compress
import androidx.compose.material.icons.filled.Crop
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.DynamicFeed
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.HighQuality
import androidx.compose.material.icons.filled.LayersClear
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoSizeSelectLarge
import androidx.compose.material.icons.filled.PhotoSizeSelectSmall
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.SettingsOverscan
import androidx.compose.material.icons.filled.Transform

import com.ralrenor.core.ui.navigation.Screen

object ToolRegistry {
    /**
     * Categories are plain vals compared as strings, and each Tool.category below is set from one
     * of them, so grouping by category depends on these exact texts.
     */
    val CATEGORY_COMPRESSION = "Compression"
    val CATEGORY_RESIZE = "Resize"
    val CATEGORY_EDIT = "Edit"
    val CATEGORY_CONVERT = "Convert"
    val CATEGORY_PASSPORT_ID = "Passport & ID"
    val CATEGORY_PDF = "PDF"
    val CATEGORY_AI_TOOLS = "AI Tools"
    val CATEGORY_OTHER = "Other Tools"

    /**
     * Sixteen entries, kept in list order. Several ids share one route: compress and increase_size
     * both open Screen.Compressor.route, and resize and resize_cm both open Screen.Resizer.route.
     * The route alone therefore does not tell which tool was picked; the id does. Keywords are
     * lowercase single tokens such as kb or 3.5x4.5.
     */
    val tools = listOf(
        Tool("passport", "Passport Photo Maker", CATEGORY_PASSPORT_ID, Icons.Default.Person, listOf("passport", "id", "photo", "visa"), Screen.Passport.route),
        Tool("compress", "Reduce Image Size in KB", CATEGORY_COMPRESSION, Icons.Default.Compress, listOf("compress", "size", "reduce", "kb", "mb"), Screen.Compressor.route),
        Tool("resize", "Resize Image Pixel", CATEGORY_RESIZE, Icons.Default.PhotoSizeSelectLarge, listOf("resize", "dimensions", "width", "height", "pixels"), Screen.Resizer.route),
        Tool("signature", "Generate Signature", CATEGORY_PASSPORT_ID, Icons.Default.Draw, listOf("signature", "sign", "maker"), Screen.Signature.route),
        Tool("increase_size", "Increase Image Size In KB", CATEGORY_COMPRESSION, Icons.Default.OpenInFull, listOf("increase", "kb", "size", "enlarge"), Screen.Compressor.route),
        Tool("resize_signature", "Resize Signature", CATEGORY_PASSPORT_ID, Icons.Default.SettingsOverscan, listOf("resize", "signature", "size"), Screen.Signature.route),
        Tool("resize_cm", "Resize Image In Centimeter", CATEGORY_RESIZE, Icons.Default.PhotoSizeSelectSmall, listOf("resize", "cm", "centimeter"), Screen.Resizer.route),
        Tool("resize_passport", "Resize Image (3.5cm x 4.5cm)", CATEGORY_PASSPORT_ID, Icons.Default.Badge, listOf("resize", "passport", "3.5x4.5"), Screen.Passport.route),
        Tool("convert", "Convert Image", CATEGORY_CONVERT, Icons.Default.Transform, listOf("convert", "jpg", "png", "webp", "heic", "format"), Screen.Converter.route),
        Tool("pdf", "Image to PDF", CATEGORY_PDF, Icons.Default.PictureAsPdf, listOf("pdf", "document", "convert"), Screen.Pdf.route),
        Tool("crop", "Crop Image", CATEGORY_EDIT, Icons.Default.Crop, listOf("crop", "cut", "ratio"), Screen.Cropper.route),
        Tool("dpi", "DPI Tool", CATEGORY_PASSPORT_ID, Icons.Default.HighQuality, listOf("dpi", "print", "resolution", "quality"), Screen.Dpi.route),
        Tool("editor", "Image Editor", CATEGORY_EDIT, Icons.Default.Edit, listOf("edit", "rotate", "flip", "filter", "watermark"), Screen.Editor.route),
        Tool("batch", "Batch Processing", CATEGORY_OTHER, Icons.Default.DynamicFeed, listOf("batch", "multiple", "bulk"), Screen.Batch.route),
        Tool("ocr", "Extract Text (OCR)", CATEGORY_AI_TOOLS, Icons.Default.DocumentScanner, listOf("ocr", "text", "extract", "scan"), Screen.Ocr.route),
        Tool("background", "Remove Background", CATEGORY_AI_TOOLS, Icons.Default.LayersClear, listOf("background", "remove", "transparent", "cutout"), Screen.BackgroundRemoval.route)
    )
    
    /**
     * Ids are kept as plain strings in display order instead of Tool references, so the compiler
     * does not check them against the ids in tools.
     */
    val popularTools = listOf(
        "passport", "compress", "resize", "handwriting", "collage",
        "signature", "increase_size", "enhancer", "resize_signature", "resize_cm", "resize_passport"
    )
}
