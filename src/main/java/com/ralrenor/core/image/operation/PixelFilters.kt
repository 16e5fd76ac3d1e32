package com.ralrenor.core.image.operation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import kotlin.math.roundToInt

/**
 * On-device pixel filters for the image editor. The source bitmap is never modified.
 * The matrix work rides the platform's [ColorMatrix]/[ColorMatrixColorFilter]; the only
 * custom pixel loop is the blur's separable box blur over a bounded working copy.
 */
object PixelFilters {

    /**
     * Convenience trio used as the single "image tone" lever: brightness as a plain
     * scale, contrast as a slope around mid-grey (1.0 = unchanged), saturation around
     * luminance (1.0 = unchanged). Applied in one concatenated matrix / one draw.
     */
    fun adjust(
        source: Bitmap,
        brightness: Float,
        contrast: Float,
        saturation: Float,
    ): Bitmap {
        // Order matters: postConcat applies each stage after the previous one, so saturation runs
        // first, then contrast, then brightness scales the contrasted result.
        val m = ColorMatrix()

        if (saturation != 1f) {
            m.postConcat(ColorMatrix().apply { setSaturation(saturation.coerceIn(0f, 3f)) })
        }
        // Exactly 1 skips the stage; any other value is clamped to 0..3, so 0 flattens every
        // channel to mid-grey.
        if (contrast != 1f) {
            val c = contrast.coerceIn(0f, 3f)
            // Scale around mid-grey: out = c * (in - MID_GREY) + MID_GREY → translate term MID_GREY*(1-c).
            val t = MID_GREY * (1f - c)
            // With c = 2, t = -127.5: input 0 maps to -127.5 and 255 to 382.5, both clamped back
            // to 0 and 255, while 127.5 stays put.
            m.postConcat(
                ColorMatrix(
                    floatArrayOf(
                        c,
                        0f,
                        0f,
                        0f,
                        t,
                        0f,
                        c,
                        0f,
                        0f,
                        t,
                        0f,
                        0f,
                        c,
                        0f,
                        t,
                        0f,
                        0f,
                        0f,
                        1f,
                        0f,
                    ),
                ),
            )
        }
        // Brightness is a multiplier, not an offset: 1 leaves pixels unchanged, 0 makes them
        // black, and 1.5 maps 200 to 300, which clamps to 255.
        if (brightness != 1f) {
            val b = brightness.coerceIn(0f, 3f)
            m.postConcat(
                ColorMatrix(
                    floatArrayOf(
                        b,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f,
                        b,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f,
                        b,
                        0f,
                        0f,
                        0f,
                        0f,
                        0f,
                        1f,
                        0f,
                    ),
                ),
            )
        }
        return drawWithMatrix(source, m)
    }

    /** [intensity] 0 = unchanged … 1 = fully desaturated (luminance grey). */
    fun grayscale(
        source: Bitmap,
        intensity: Float,
    ): Bitmap = drawWithMatrix(source, ColorMatrix().apply { setSaturation(1f - intensity.coerceIn(0f, 1f)) })

    /**
     * [intensity] 0 = unchanged … 1 = fully inverted. Interpolates the 255-span so a
     * partial intensity is a gentle colour flip rather than a snap.
     */
    fun invert(
        source: Bitmap,
        intensity: Float,
    ): Bitmap {
        val t = intensity.coerceIn(0f, 1f)
        // Each channel becomes s*in + o. With t = 1 that is 255 - in. With t = 0.5 the scale is 0,
        // so every channel is flat 127.5. Alpha is untouched.
        val s = 1f - 2f * t
        val o = t * 255f
        val m =
            ColorMatrix(
                floatArrayOf(
                    s,
                    0f,
                    0f,
                    0f,
                    o,
                    0f,
                    s,
                    0f,
                    0f,
                    o,
                    0f,
                    0f,
                    s,
                    0f,
                    o,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f,
                ),
            )
        return drawWithMatrix(source, m)
    }

    /** [intensity] 0 = unchanged … 1 = the classic fixed sepia matrix. */
    fun sepia(
        source: Bitmap,
        intensity: Float,
    ): Bitmap {
        // With t = 0.5 the red row becomes 0.6965, 0.3845, 0.0945: half sepia and half identity.
        val t = intensity.coerceIn(0f, 1f)
        // The classic sepia matrix, lerped element-wise with identity so 0→no-op.
        val m = ColorMatrix(lerpToIdentity(SEPIA_MATRIX, t))
        return drawWithMatrix(source, m)
    }

    /**
     * Separable box blur. [intensity] 0 is a pure copy; the radius scales with the
     * working image's longest side so the look is resolution-independent, and 3 iterative
     * box passes approximate a gaussian. The working image is capped to 1440 px on its
     * longest side.
     */
    fun blur(
        source: Bitmap,
        intensity: Float,
    ): Bitmap {
        val t = intensity.coerceIn(0f, 1f)
        // If the copy fails, the caller gets the source instance itself rather than a new bitmap.
        if (t <= 0f) return source.copy(Bitmap.Config.ARGB_8888, false) ?: source

        // Bound the working resolution: blur at ≤ BLUR_WORK_MAX_SIDE, then upscale.
        val maxSide = maxOf(source.width, source.height)
        // For example, a 4000x3000 source gives a scale of 0.36 and a 1440x1080 working image.
        val workScale =
            if (maxSide > BLUR_WORK_MAX_SIDE) BLUR_WORK_MAX_SIDE / maxSide.toFloat() else 1f
        val workW = (source.width * workScale).roundToInt().coerceAtLeast(1)
        val workH = (source.height * workScale).roundToInt().coerceAtLeast(1)
        val working =
            if (workScale < 1f) {
                Bitmap.createScaledBitmap(source, workW, workH, true)
            } else {
                // setPixels below needs a mutable bitmap, so this copy is requested as mutable.
                source.copy(Bitmap.Config.ARGB_8888, true) ?: return source
            }

        // At full intensity a 1440 px working side gives 1440 * 0.04 = 57.6, rounded to 58. The
        // floor of 1 keeps any t > 0 visibly blurred.
        val radius = (maxOf(workW, workH) * BLUR_MAX_FRACTION * t).roundToInt().coerceIn(1, 120)
        val pixels = IntArray(workW * workH)
        working.getPixels(pixels, 0, workW, 0, 0, workW, workH)

        val tmp = IntArray(pixels.size)
        // Ping-pong buffers: the horizontal pass writes pixels into tmp and the vertical pass
        // writes tmp back into pixels. The final result therefore always lands in pixels, which is
        // what setPixels reads.
        repeat(BLUR_PASSES) {
            horizontalPass(pixels, tmp, workW, workH, radius)
            verticalPass(tmp, pixels, workW, workH, radius)
        }
        working.setPixels(pixels, 0, workW, 0, 0, workW, workH)

        return if (workScale < 1f) {
            val upscaled = Bitmap.createScaledBitmap(working, source.width, source.height, true)
            // createScaledBitmap can return its input; this guard avoids recycling the bitmap
            // being returned.
            if (upscaled != working) working.recycle()
            upscaled
        } else {
            working
        }
    }

    /** Block-average pixelation. [intensity] 0 = unchanged, ~1 = chunky blocks. */
    fun pixelate(
        source: Bitmap,
        intensity: Float,
    ): Bitmap {
        val t = intensity.coerceIn(0f, 1f)
        val minSide = minOf(source.width, source.height)
        // For example, a 1000 px short side at t = 1 gives 60 px blocks. Intensities that round to
        // a block of 1 or less return an unfiltered copy.
        val block = (minSide * PIXELATE_MAX_FRACTION * t).roundToInt().coerceAtLeast(1)
        if (block <= 1) return source.copy(Bitmap.Config.ARGB_8888, false) ?: source

        // Integer division floors, so edge blocks are stretched slightly when the size isn't a
        // multiple of block.
        val smallW = (source.width / block).coerceAtLeast(1)
        val smallH = (source.height / block).coerceAtLeast(1)
        // Downscale with bilinear averaging, then upscale with nearest-neighbour so
        // the blocks stay crisp.
        val small = Bitmap.createScaledBitmap(source, smallW, smallH, true)
        val blocky = Bitmap.createScaledBitmap(small, source.width, source.height, false)
        if (small != blocky) small.recycle()
        return blocky
    }

    // ----- internals -----

    private fun drawWithMatrix(
        source: Bitmap,
        matrix: ColorMatrix,
    ): Bitmap {
        // The output is always ARGB_8888 at the source size, whatever the source config.
        val out = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                colorFilter = ColorMatrixColorFilter(matrix)
            }
        Canvas(out).drawBitmap(source, 0f, 0f, paint)
        return out
    }

    /** 4x5 identity matrix entries, used to lerp intensity toward "no effect". */
    private fun lerpToIdentity(
        target: FloatArray,
        t: Float,
    ): FloatArray {
        val identity =
            floatArrayOf(
                1f,
                0f,
                0f,
                0f,
                0f,
                0f,
                1f,
                0f,
                0f,
                0f,
                0f,
                0f,
                1f,
                0f,
                0f,
                0f,
                0f,
                0f,
                1f,
                0f,
            )
        // The target must hold at least 20 entries in the same row-major 4x5 layout as
        // ColorMatrix.
        return FloatArray(20) { i -> identity[i] + (target[i] - identity[i]) * t }
    }

    /** Slide a horizontal window of [radius] over each row; edge pixels clamp. */
    private fun horizontalPass(
        src: IntArray,
        dst: IntArray,
        w: Int,
        h: Int,
        radius: Int,
    ) {
        val window = radius * 2 + 1
        for (y in 0 until h) {
            val row = y * w
            var ra = 0
            var rr = 0
            var rg = 0
            var rb = 0
            // Seed the window for x = 0. Out-of-range indices clamp, so the edge pixel is counted
            // once for each missing neighbour. Alpha is averaged like the colour channels.
            for (i in -radius..radius) {
                val px = src[row + i.coerceIn(0, w - 1)]
                ra += px ushr 24 and 0xFF
                rr += px ushr 16 and 0xFF
                rg += px ushr 8 and 0xFF
                rb += px and 0xFF
            }
            for (x in 0 until w) {
                // Integer division truncates, so each pass can lose just under 1 level per
                // channel.
                dst[row + x] =
                    (ra / window shl 24) or
                    (rr / window shl 16) or
                    (rg / window shl 8) or
                    (rb / window)
                // Slide: drop the leftmost, add the next on the right (clamped).
                val drop = src[row + (x - radius).coerceIn(0, w - 1)]
                // After this update the window covers x+1-radius through x+1+radius, ready for the
                // next column.
                val add = src[row + (x + radius + 1).coerceIn(0, w - 1)]
                ra += (add ushr 24 and 0xFF) - (drop ushr 24 and 0xFF)
                rr += (add ushr 16 and 0xFF) - (drop ushr 16 and 0xFF)
                rg += (add ushr 8 and 0xFF) - (drop ushr 8 and 0xFF)
                rb += (add and 0xFF) - (drop and 0xFF)
            }
        }
    }

    /** Slide a vertical window of [radius] down each column; edge pixels clamp. */
    private fun verticalPass(
        src: IntArray,
        dst: IntArray,
        w: Int,
        h: Int,
        radius: Int,
    ) {
        val window = radius * 2 + 1
        for (x in 0 until w) {
            var ra = 0
            var rr = 0
            var rg = 0
            var rb = 0
            for (i in -radius..radius) {
                val px = src[i.coerceIn(0, h - 1) * w + x]
                ra += px ushr 24 and 0xFF
                rr += px ushr 16 and 0xFF
                rg += px ushr 8 and 0xFF
                rb += px and 0xFF
            }
            for (y in 0 until h) {
                dst[y * w + x] =
                    (ra / window shl 24) or
                    (rr / window shl 16) or
                    (rg / window shl 8) or
                    (rb / window)
                val drop = src[(y - radius).coerceIn(0, h - 1) * w + x]
                val add = src[(y + radius + 1).coerceIn(0, h - 1) * w + x]
                ra += (add ushr 24 and 0xFF) - (drop ushr 24 and 0xFF)
                rr += (add ushr 16 and 0xFF) - (drop ushr 16 and 0xFF)
                rg += (add ushr 8 and 0xFF) - (drop ushr 8 and 0xFF)
                rb += (add and 0xFF) - (drop and 0xFF)
            }
        }
    }

    private const val MID_GREY = 127.5f
    private const val BLUR_WORK_MAX_SIDE = 1440
    private const val BLUR_MAX_FRACTION = 0.04f
    private const val BLUR_PASSES = 3
    private const val PIXELATE_MAX_FRACTION = 0.06f

    private val SEPIA_MATRIX =
        floatArrayOf(
            0.393f,
            0.769f,
            0.189f,
            0f,
            0f,
            0.349f,
            0.686f,
            0.168f,
            0f,
            0f,
            0.272f,
            0.534f,
            0.131f,
            0f,
            0f,
            0f,
            0f,
            0f,
            1f,
            0f,
        )
}
