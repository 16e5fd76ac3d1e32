package com.ralrenor.core.image.encode

import java.io.FilterOutputStream
import java.io.OutputStream

/** A stream that passes its bytes on to [sink] and records how many were written. */
class CountingSinkStream(sink: OutputStream) : FilterOutputStream(sink) {
    var bytesWritten = 0L
        private set

    override fun write(b: Int) {
        out.write(b)
        bytesWritten++
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        out.write(b, off, len)
        bytesWritten += len
    }
}
