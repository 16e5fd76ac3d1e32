// Stand-in for ML Kit's Latin text recognizer options (com.google.mlkit:text-recognition), whose
// library is Android native code that can't run here; the recognizer is tesseract's English model.
package com.google.mlkit.vision.text.latin

/**
 * Options of the Latin-script recognizer.
 */
class TextRecognizerOptions private constructor() {

    companion object {
        @JvmField
        val DEFAULT_OPTIONS = TextRecognizerOptions()
    }
}
