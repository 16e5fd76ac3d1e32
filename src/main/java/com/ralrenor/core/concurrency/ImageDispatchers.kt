package com.ralrenor.core.concurrency

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Abstraction over [kotlinx.coroutines.Dispatchers]. [processing] is limited so that
 * image processing does not occupy the whole `Dispatchers.Default` pool.
 */
interface ImageDispatchers {
    /** Blocking file IO: reading/writing source and result files. */
    val io: CoroutineDispatcher

    /**
     * CPU-bound image work (bitmap decode/transform/encode), with bounded parallelism.
     */
    val processing: CoroutineDispatcher

    /** Main-thread work. */
    val main: CoroutineDispatcher
}
