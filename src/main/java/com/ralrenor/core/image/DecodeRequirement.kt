package com.ralrenor.core.image

import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ImageOperation

/**
 * How much of the source a pipeline actually needs at minimum.
 *
 * A leading [ImageOperation.Resize] that does not allow upscaling means the
 * pipeline immediately throws away most of what it just decoded, so decoding
 * further would spend memory on nothing.
 *
 * Only the first operation is used. Anything later in a chain runs on an
 * intermediate image whose size is not known yet, so it is ignored and the
 * source is decoded without a requirement.
 */
data class DecodeRequirement(val width: Int?, val height: Int?) {

    companion object {
        fun forOperations(operations: List<ImageOperation>, source: ImageInfo): DecodeRequirement {
            val first = operations.firstOrNull()
            // Only a leading resize that cannot upscale bounds the decode; e.g. Resize(800, 600)
            // of a 4000x3000 source gives 800x600.
            if (first is ImageOperation.Resize && !first.allowUpscale) {
                return DecodeRequirement(
                    // Never ask for more than the source has: a resize of a
                    // 100px image to 4000px still decodes at 100px.
                    width = first.width.coerceAtMost(source.width),
                    height = first.height.coerceAtMost(source.height),
                )
            }
            // An empty list, an upscaling resize or any other first operation yields no
            // requirement.
            return DecodeRequirement(null, null)
        }
    }
}
