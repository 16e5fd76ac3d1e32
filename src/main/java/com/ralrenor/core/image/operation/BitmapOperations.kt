/*
 * Runs one ImageOperation on a Bitmap and returns the output. Most operations go through Android
 * Canvas or Matrix routines here, while colour adjustments and filters go to PixelFilters. apply
 * owns its input: when the returned bitmap is a different object, the input is recycled. Each
 * routine here returns the source untouched in its no-op case and otherwise draws into a new
 * bitmap. Resizing picks either one scaled copy or a chain of halvings, depending on the downscale
 * factor.
 */
package com.ralrenor.core.image.operation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface

import com.ralrenor.domain.model.Anchor
import com.ralrenor.domain.model.FilterKind
import com.ralrenor.domain.model.ImageOperation

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Applies transformation steps to a [Bitmap] with [Canvas]. An operation returns its
 * input unchanged when it has nothing to do, otherwise a new bitmap.
 */
object BitmapOperations {

    /**
     * Downscale factor above which resize halves first; a 4000 to 1000 shrink (factor 4) steps
     * down, an exact factor of 2 does not.
     */
    private const val STEP_DOWN_THRESHOLD = 2f
    /**
     * Watermark text size as a share of the shorter side, so a short side of 1000 px gives 60 px
     * text.
     */
    private const val WATERMARK_TEXT_FRACTION = 0.06f
    /**
     * Watermark gap from the edges, 30 px for a 1000 px short side.
     */
    private const val WATERMARK_PADDING_FRACTION = 0.03f
    private const val DEFAULT_WATERMARK_COLOR = 0xFFFFFFFF.toInt()
    private const val SHADOW_COLOR = 0x80000000.toInt()

    /**
     * Callers must stop using source after this returns a different object, because it has been
     * recycled. The result can be passed straight into the next apply call.
     */
    fun apply(source: Bitmap, operation: ImageOperation): Bitmap {
        val result = when (operation) {
            is ImageOperation.Resize -> resize(source, operation)
            is ImageOperation.Crop -> crop(source, operation)
            is ImageOperation.Rotate -> rotate(source, operation.degrees)
            is ImageOperation.Flip -> flip(source, operation.horizontal, operation.vertical)
            is ImageOperation.FlattenBackground -> flatten(source, operation.color)
            is ImageOperation.Adjust -> PixelFilters.adjust(
                source,
                operation.brightness,
                operation.contrast,
                operation.saturation
            )
            is ImageOperation.Filter -> filter(source, operation.kind, operation.intensity)
            is ImageOperation.Border -> border(source, operation.widthPx, operation.color)
            is ImageOperation.RoundCorners -> roundCorners(source, operation.radiusPx)
            is ImageOperation.Watermark -> watermark(source, operation)
        }
        // A separate bitmap means this step's input is now safe to release.
        if (result !== source) source.recycle()
        return result
    }

    /**
     * Sizes below 1 are raised to 1. Upscaling is only blocked when both axes grow, so 400x300 to
     * 800x200 still scales.
     */
    private fun resize(source: Bitmap, operation: ImageOperation.Resize): Bitmap {
        val width = operation.width.coerceAtLeast(1)
        val height = operation.height.coerceAtLeast(1)
        if (width == source.width && height == source.height) return source
        val upscaling = width > source.width && height > source.height
        if (upscaling && !operation.allowUpscale) return source
        return if (shouldStepDown(source.width, width, source.height, height)) {
            stepDown(source, width, height)
        } else {
            Bitmap.createScaledBitmap(source, width, height, true)
        }
    }

    /**
     * Whether the downscale factor on either axis exceeds [STEP_DOWN_THRESHOLD],
     * so that intermediate halvings should run first.
     */
    private fun shouldStepDown(
        sourceWidth: Int,
        targetWidth: Int,
        sourceHeight: Int,
        targetHeight: Int
    ): Boolean {
        // Stepping down only applies when both axes shrink; any axis that stays or grows goes
        // through a single createScaledBitmap.
        if (targetWidth >= sourceWidth || targetHeight >= sourceHeight) return false
        val scaleX = sourceWidth.toFloat() / targetWidth
        val scaleY = sourceHeight.toFloat() / targetHeight
        return max(scaleX, scaleY) > STEP_DOWN_THRESHOLD
    }

    /**
     * Example: 4000x3000 to 900x675 halves to 2000x1500 and then 1000x750. A further halving would
     * fall below the target, so one final scale gives 900x675.
     */
    private fun stepDown(source: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        var current = source
        var currentWidth = source.width
        var currentHeight = source.height
        // Halve while the next halving still lands at or above the target.
        while (currentWidth / 2 >= targetWidth && currentHeight / 2 >= targetHeight) {
            val halvedWidth = currentWidth / 2
            val halvedHeight = currentHeight / 2
            val halved = Bitmap.createScaledBitmap(current, halvedWidth, halvedHeight, true)
            // Intermediates are freed as they are replaced, but source never is, because apply
            // owns it. The identity check guards against a scaler that hands back its input.
            if (current !== source && current !== halved) current.recycle()
            current = halved
            currentWidth = halvedWidth
            currentHeight = halvedHeight
        }
        // When the halvings land exactly on the target, as 4000x3000 to 1000x750 does, no extra
        // copy is made.
        if (currentWidth == targetWidth && currentHeight == targetHeight) return current
        val finished = Bitmap.createScaledBitmap(current, targetWidth, targetHeight, true)
        if (current !== source && current !== finished) current.recycle()
        return finished
    }

    private fun crop(source: Bitmap, operation: ImageOperation.Crop): Bitmap {
        val rect = operation.rect.clampTo(source.width, source.height)
        // A clamped rect that covers the whole bitmap is a no-op, so the source is returned rather
        // than copied.
        if (rect.left == 0 && rect.top == 0 && rect.width == source.width && rect.height == source.height) {
            return source
        }
        return Bitmap.createBitmap(source, rect.left, rect.top, rect.width, rect.height)
    }

    private fun rotate(source: Bitmap, degrees: Float): Bitmap {
        // Brings any angle into [0, 360): -90 becomes 270 and 450 becomes 90, so whole turns take
        // the early return.
        val normalized = ((degrees % 360f) + 360f) % 360f
        if (normalized == 0f) return source
        val matrix = Matrix().apply { postRotate(normalized) }
        // The output takes the rotated bounds, so 90 degrees on 400x300 yields 300x400; other
        // angles yield a larger box with transparent corners.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun flip(source: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        if (!horizontal && !vertical) return source
        val matrix = Matrix().apply {
            // A -1 scale about the centre mirrors in place; setting both flags gives the same
            // picture as a 180 degree rotation.
            postScale(
                if (horizontal) -1f else 1f,
                if (vertical) -1f else 1f,
                source.width / 2f,
                source.height / 2f
            )
        }
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /** Composites the source over a solid background colour. */
    private fun flatten(source: Bitmap, color: Int): Bitmap {
        // Always allocates a copy. The null paint draws with source-over blending, so transparent
        // pixels take the background colour and partly transparent ones blend with it.
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(color)
        canvas.drawBitmap(source, 0f, 0f, null)
        return result
    }

    /**
     * Whether a new bitmap comes back depends on PixelFilters, and apply's identity check handles
     * both cases.
     */
    private fun filter(source: Bitmap, kind: FilterKind, intensity: Float): Bitmap =
        when (kind) {
            FilterKind.Grayscale -> PixelFilters.grayscale(source, intensity)
            FilterKind.Sepia -> PixelFilters.sepia(source, intensity)
            FilterKind.Blur -> PixelFilters.blur(source, intensity)
            FilterKind.Pixelate -> PixelFilters.pixelate(source, intensity)
            FilterKind.Invert -> PixelFilters.invert(source, intensity)
        }

    private fun border(source: Bitmap, widthPx: Int, color: Int): Bitmap {
        if (widthPx <= 0) return source
        // The canvas grows by twice the width on each axis, so 100x80 with 10 px becomes 120x100,
        // with the source drawn inset by 10.
        val result = Bitmap.createBitmap(
            source.width + widthPx * 2,
            source.height + widthPx * 2,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(result)
        canvas.drawColor(color)
        canvas.drawBitmap(source, widthPx.toFloat(), widthPx.toFloat(), null)
        return result
    }

    private fun roundCorners(source: Bitmap, radiusPx: Int): Bitmap {
        if (radiusPx <= 0) return source
        // The radius is capped at half the shorter side, so 200x100 with 80 px uses 50 and gives
        // fully rounded short ends.
        val radius = radiusPx.coerceAtMost(minOf(source.width, source.height) / 2).toFloat()
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val bounds = RectF(0f, 0f, source.width.toFloat(), source.height.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The rounded rect is drawn first as a mask. SRC_IN then keeps source pixels only where
        // the mask is, leaving the corners transparent; swapping these steps would lose the
        // clipping.
        canvas.drawRoundRect(bounds, radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, 0f, 0f, paint)
        return result
    }

    private fun watermark(source: Bitmap, operation: ImageOperation.Watermark): Bitmap {
        val text = operation.text.trim()
        if (text.isEmpty()) return source
        // Whitespace-only text and a failed copy both fall back to the unchanged source.
        val result = source.copy(Bitmap.Config.ARGB_8888, true) ?: return source
        val canvas = Canvas(result)
        val shortSide = minOf(result.width, result.height)
        // Text is never smaller than 12 px, so a 150 px short side, which would give 9 px, still
        // uses 12.
        val textSize = (shortSide * WATERMARK_TEXT_FRACTION).coerceAtLeast(12f)
        val padding = shortSide * WATERMARK_PADDING_FRACTION
        // Opacity 0.5 gives 127.5, which rounds to 128.
        val alpha = (operation.opacity.coerceIn(0f, 1f) * 255).roundToInt()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = textSize
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = operation.color ?: DEFAULT_WATERMARK_COLOR
            // Alpha is set after color because setting the colour also replaces the paint's alpha.
            this.alpha = alpha
            setShadowLayer(textSize * 0.06f, 0f, 0f, SHADOW_COLOR)
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        val textWidth = paint.measureText(text)
        // The width comes from the advance and the height from the glyph bounds. y is a baseline,
        // so top anchors add textHeight to keep the glyphs below the padding.
        val textHeight = bounds.height().toFloat()
        val x = when (operation.position) {
            Anchor.TopLeft, Anchor.CenterLeft, Anchor.BottomLeft -> padding
            Anchor.TopCenter, Anchor.Center, Anchor.BottomCenter -> (result.width - textWidth) / 2f
            Anchor.TopRight, Anchor.CenterRight, Anchor.BottomRight -> result.width - textWidth - padding
        }
        val y = when (operation.position) {
            Anchor.TopLeft, Anchor.TopCenter, Anchor.TopRight -> padding + textHeight
            Anchor.CenterLeft, Anchor.Center, Anchor.CenterRight -> (result.height + textHeight) / 2f
            Anchor.BottomLeft, Anchor.BottomCenter, Anchor.BottomRight -> result.height - padding
        }
        canvas.drawText(text, x, y, paint)
        return result
    }
}
