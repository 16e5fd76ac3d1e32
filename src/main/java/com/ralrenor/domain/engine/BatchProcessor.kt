/*
 * Runs a compression pass over a list of images and publishes each image's progress as observable
 * state. setItems loads the sources as Pending. processAll then inspects each item that has not
 * already succeeded and compresses it to a JPEG of the given size. Every state change is written
 * into the shared list through updateItem. The isProcessing flag gates both entry points, so the
 * list cannot be replaced while a run is working on it.
 */
package com.ralrenor.domain.engine

import android.net.Uri
import com.ralrenor.core.common.AppResult
import com.ralrenor.domain.model.ImageFormat
import com.ralrenor.domain.model.OutputOptions
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class BatchProcessor @Inject constructor(
    private val imageProcessor: ImageProcessor,
) {
    /**
     * Item order matches the URIs given to setItems, and processAll addresses entries by that
     * position.
     */
    private val _items = MutableStateFlow<List<BatchItemStatus>>(emptyList())
    val items: StateFlow<List<BatchItemStatus>> = _items.asStateFlow()

    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    /**
     * Ignored while a run is active, because the workers rely on indices into the current list.
     */
    fun setItems(uris: List<Uri>) {
        if (_isProcessing.value) return
        _items.value = uris.map { BatchItemStatus(uri = it, state = BatchItemStatus.State.Pending) }
    }

    suspend fun processAll(targetSizeKb: Long) {
        // An empty list or an already running pass makes the call a no-op.
        if (_isProcessing.value || _items.value.isEmpty()) return
        _isProcessing.value = true

        // At most three images are processed at the same time.
        val dispatcher = Dispatchers.IO.limitedParallelism(3)
        // The flag is reset in finally, so a run cancelled with its caller's scope does not block
        // later runs and setItems.
        try {
            withContext(dispatcher) {
                // The list is read once here; each entry gets its own concurrent task, and
                // awaitAll waits for all of them.
                _items.value.mapIndexed { index, item ->
                    async {
                        // Items that already succeeded are skipped, so calling processAll again
                        // retries only the rest.
                        if (item.state == BatchItemStatus.State.Success) return@async

                        // Clears any message left by an earlier failed attempt.
                        updateItem(index) { it.copy(state = BatchItemStatus.State.Processing, error = null) }

                        try {
                            val infoResult = imageProcessor.inspect(item.uri)
                            // Any non-success inspect result marks the item Failed with a fixed
                            // message and ends its task without throwing.
                            if (infoResult !is AppResult.Success) {
                                updateItem(index) { it.copy(state = BatchItemStatus.State.Failed, error = "Could not read image") }
                                return@async
                            }

                            // Output is always JPEG with no operations; a target of 200 KB becomes
                            // 200 * 1024 = 204800 bytes.
                            val request = ProcessingRequest(
                                source = infoResult.value,
                                output = OutputOptions(format = ImageFormat.JPEG, targetSizeBytes = targetSizeKb * 1024),
                                label = "batch_compressed",
                            )

                            val result = imageProcessor.process(request)
                            when (result) {
                                is AppResult.Success -> updateItem(index) {
                                    it.copy(state = BatchItemStatus.State.Success, output = result.value)
                                }

                                is AppResult.Failure -> updateItem(index) {
                                    it.copy(state = BatchItemStatus.State.Failed, error = "Processing failed")
                                }
                            }
                        } catch (e: CancellationException) {
                            // Cancellation is not an item failure: it is passed on, not marked Failed.
                            throw e
                        } catch (e: Exception) {
                            // Catching here keeps one item's error from cancelling its sibling
                            // tasks; the stored message may be null.
                            updateItem(index) {
                                it.copy(state = BatchItemStatus.State.Failed, error = e.localizedMessage)
                            }
                        }
                    }
                }.awaitAll()
            }
        } finally {
            _isProcessing.value = false
        }
    }

    /**
     * update reapplies transform if another task changed the list at the same time, so parallel
     * writes are not lost; an index outside the list is ignored.
     */
    private fun updateItem(index: Int, transform: (BatchItemStatus) -> BatchItemStatus) {
        _items.update { list ->
            list.toMutableList().also { mutable ->
                if (index in mutable.indices) mutable[index] = transform(mutable[index])
            }
        }
    }
}
