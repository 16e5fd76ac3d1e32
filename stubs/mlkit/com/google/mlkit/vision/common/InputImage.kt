// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common), whose library is Android
// native code that can't run here: it holds the decoded bitmap for the text recognition and
// subject segmentation stand-ins beside it.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.IOException

/**
 * An image to analyse, decoded from a content or file Uri.
 */
class InputImage private constructor(internal val bitmap: Bitmap) {

    companion object {
        /** Decodes the image at [imageUri] through the content resolver; throws when it can't. */
        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, imageUri: Uri): InputImage =
            context.contentResolver.openInputStream(imageUri)
                ?.use { BitmapFactory.decodeStream(it) }
                ?.let(::InputImage)
                ?: throw IOException("cannot decode $imageUri")
    }
}
