package com.ralrenor.core.image.encode

import java.io.OutputStream

/** A stream that discards its bytes but records how many were written. */
class CountingOutputStream : OutputStream() {
    var bytesWritten = 0L
        private set

    override fun write(b: Int) {
        bytesWritten++
    }

    override fun write(b: ByteArray) {
        bytesWritten += b.size
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        // Only len is counted. The bytes are discarded and off is ignored.
        bytesWritten += len
    }

    /**
     * Lets one instance measure successive encodes from zero.
     */
    fun reset() {
        bytesWritten = 0L
    }
}
