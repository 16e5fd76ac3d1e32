package com.ralrenor.core.concurrency

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Production dispatchers. [processing] caps parallelism (at least 1) so image jobs never
 * consume the entire `Dispatchers.Default` thread pool.
 */
class DefaultImageDispatchers(processingParallelism: Int) : ImageDispatchers {

    override val io: CoroutineDispatcher = Dispatchers.IO

    /**
     * Zero or negative parallelism becomes 1, because limitedParallelism rejects values below 1;
     * threads come from Default.
     */
    override val processing: CoroutineDispatcher =
        Dispatchers.Default.limitedParallelism(processingParallelism.coerceAtLeast(1))

    override val main: CoroutineDispatcher = Dispatchers.Main
}
