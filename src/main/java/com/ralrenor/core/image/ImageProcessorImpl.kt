package com.ralrenor.core.image

import android.graphics.Bitmap
import android.net.Uri
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.concurrency.ImageDispatchers
import com.ralrenor.core.image.decode.BitmapDecoder
import com.ralrenor.core.image.decode.ImageSourceInspector
import com.ralrenor.core.image.encode.BitmapEncoder
import com.ralrenor.core.image.encode.OutputVerifier
import com.ralrenor.core.image.encode.TargetSizeCompressor
import com.ralrenor.core.image.format.DpiWriter
import com.ralrenor.core.image.operation.BitmapOperations
import com.ralrenor.core.logging.Logger
import com.ralrenor.core.storage.TempFileManager
import com.ralrenor.domain.engine.ImageProcessor
import com.ralrenor.domain.engine.ProcessingRequest
import com.ralrenor.domain.model.ImageError
import com.ralrenor.domain.model.ImageInfo
import com.ralrenor.domain.model.ImageOperation
import com.ralrenor.domain.model.OutputOptions
import com.ralrenor.domain.model.ProcessedOutput
import com.ralrenor.domain.model.ProcessingProgress
import com.ralrenor.domain.model.TargetSuggestion
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * The image pipeline: inspect, then process a request into a verified
 * output file.
 *
 * Processing runs on the processing dispatcher, checks the coroutine job
 * between stages so cancellation is prompt, and removes the transient output
 * file when a stage throws or the work is cancelled.
 *
 * ## Edge cases handled here
 * - Formats without alpha flatten onto a background; if the request did not
 *   specify one, white is used.
 * - DPI metadata is written before the output is verified, so verification sees
 *   the final bytes.
 */
class ImageProcessorImpl @Inject constructor(
    private val inspector: ImageSourceInspector,
    private val decoder: BitmapDecoder,
    private val encoder: BitmapEncoder,
    private val targetSizeCompressor: TargetSizeCompressor,
    private val dpiWriter: DpiWriter,
    private val verifier: OutputVerifier,
    private val tempFiles: TempFileManager,
    private val dispatchers: ImageDispatchers,
    private val logger: Logger,
) : ImageProcessor {

    /**
     * Inspection runs on the io dispatcher, not the processing one.
     */
    override suspend fun inspect(uri: Uri): AppResult<ImageInfo> =
        withContext(dispatchers.io) { inspector.inspect(uri) }

    override suspend fun process(
        request: ProcessingRequest,
        onProgress: (ProcessingProgress) -> Unit,
    ): AppResult<ProcessedOutput> = withContext(dispatchers.processing) {
        // Edge: invalid output options get a typed error, not a vague failure.
        val validation = request.output.validate()
        if (validation is OutputOptions.ValidationResult.Invalid) {
            return@withContext AppResult.Failure(ImageError.InvalidDimensions(validation.reason))
        }
        // Warnings do not block processing; they are only logged.
        if (validation is OutputOptions.ValidationResult.Valid && validation.warnings.isNotEmpty()) {
            logger.d(TAG, "options warnings: ${validation.warnings.joinToString()}")
        }

        val coroutineJob = currentCoroutineContext()[Job]
        // This is a no-op when the context has no Job. Otherwise it throws CancellationException
        // once the job is cancelled.
        fun ensureActive() { coroutineJob?.ensureActive() }

        var working: Bitmap? = null
        var destination: File? = null

        try {
            onProgress(ProcessingProgress(ProcessingProgress.Stage.Decoding, 0.05f))

            // 1. Decode at the size the operations require.
            val requirement = DecodeRequirement.forOperations(request.operations, request.source)
            // A decode failure returns before anything is allocated, so there is nothing to clean
            // up.
            val decoded = decoder.decode(request.source, requirement.width, requirement.height)
                .let { result ->
                    when (result) {
                        is AppResult.Failure -> return@withContext AppResult.Failure(result.error)
                        is AppResult.Success -> result.value
                    }
                }
            working = decoded.bitmap
            if (decoded.cappedByMemory) {
                logger.i(TAG, "decode capped by memory at sample ${decoded.sampleSize}")
            }

            // 2. Apply the operation list in order.
            val operations = withImplicitFlatten(request.operations, request.output, request.source.hasAlpha)
            // Checked before each operation so a long list stops promptly on cancellation.
            operations.forEachIndexed { index, operation ->
                ensureActive()
                working = BitmapOperations.apply(requireNotNull(working), operation)
                // Transform progress spans 0.15 to 0.55. With 4 operations it reports 0.25, 0.35,
                // 0.45 and 0.55. An empty list never enters the loop, so there is no division by
                // zero.
                onProgress(
                    ProcessingProgress(
                        ProcessingProgress.Stage.Transforming,
                        0.15f + (0.4f * (index + 1) / operations.size),
                    ),
                )
            }

            // 3. Resolve alpha for formats that cannot carry it.
            if (!request.output.format.supportsAlpha && requireNotNull(working).hasAlpha()) {
                // This second flatten catches alpha the implicit pass missed. That includes alpha
                // added by later operations, an explicit flatten placed before such operations, or
                // a decoded bitmap with alpha when request.source.hasAlpha was false.
                working = BitmapOperations.apply(
                    requireNotNull(working),
                    ImageOperation.FlattenBackground(request.output.backgroundColor ?: DEFAULT_BACKGROUND),
                )
            }

            // 4. Plan the output file, then encode (with target-size enforcement when set).
            ensureActive()
            // The destination is assigned before encoding so any later throw or cancellation
            // deletes it.
            destination = tempFiles.createProcessedFile(request.label, request.output.format)
            val encoded = encode(requireNotNull(working), request, requireNotNull(destination), ::ensureActive, onProgress)
                .let { result ->
                    when (result) {
                        // A failed encode still removes the file it created and the working bitmap.
                        is AppResult.Failure -> return@withContext AppResult.Failure(result.error).also { cleanUp(working, destination) }
                        is AppResult.Success -> result.value
                    }
                }
            // From here on, a failure in the DPI or verify stages only deletes the file. cleanUp
            // no longer sees a bitmap.
            working = null // encode recycles

            // 5. Metadata: DPI is applied, then the file is verified with the result.
            ensureActive()
            val appliedDpi = request.output.dpi?.let { requested ->
                val ok = dpiWriter.write(requireNotNull(destination), request.output.format, requested)
                if (!ok) logger.w(TAG, "could not write DPI for ${request.output.format.name}")
                // A failed DPI write is logged but not fatal. The output then reports no DPI
                // rather than the requested value.
                if (ok) requested else null
            }

            // 6. Verify the output matches expectations before handing it over.
            onProgress(ProcessingProgress(ProcessingProgress.Stage.Verifying, 0.95f))
            val verified = verifier.verify(
                file = requireNotNull(destination),
                expectedFormat = request.output.format,
                expectedWidth = encoded.width,
                expectedHeight = encoded.height,
            ).let { result ->
                when (result) {
                    // A file that fails verification is not handed over, so it is deleted.
                    is AppResult.Failure -> return@withContext AppResult.Failure(result.error).also { cleanUp(working, destination) }
                    is AppResult.Success -> result.value
                }
            }

            val output = ProcessedOutput(
                file = requireNotNull(destination),
                sizeBytes = verified.sizeBytes,
                width = verified.width,
                height = verified.height,
                format = request.output.format,
                dpi = appliedDpi,
                quality = encoded.quality.takeIf { request.output.format.respectsQuality },
                sourceInfo = request.source,
                targetMet = encoded.targetMet,
                targetBytes = request.output.targetSizeBytes,
                suggestion = encoded.suggestion,
            )
            AppResult.Success(output)
        } catch (cancelled: CancellationException) {
            // Edge: cancellation must clean up temp files and propagate.
            cleanUp(working, destination)
            // Rethrown so the coroutine still ends as cancelled. The CancellationException catch
            // must stay ahead of the Exception catch, because CancellationException is an
            // Exception and would otherwise be turned into ImageError.Unknown.
            throw cancelled
        } catch (oom: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to become
            // a typed failure instead of crashing.
            cleanUp(working, destination)
            logger.w(TAG, "out of memory in pipeline", oom)
            AppResult.Failure(ImageError.OutOfMemory)
        } catch (error: Exception) {
            cleanUp(working, destination)
            logger.e(TAG, "pipeline failed", error)
            AppResult.Failure(ImageError.Unknown(error))
        }
    }

    // Encodes through the target-size compressor when a target is set and
    // directly otherwise; the direct path recycles the bitmap.
    private fun encode(
        bitmap: Bitmap,
        request: ProcessingRequest,
        destination: File,
        ensureActive: () -> Unit,
        onProgress: (ProcessingProgress) -> Unit,
    ): AppResult<EncodeOutcome> {
        // Edge: target-size enforcement owns encoding when a target is set.
        val targetBytes = request.output.targetSizeBytes
        if (targetBytes != null) {
            val compression = targetSizeCompressor.compress(
                bitmap = bitmap,
                format = request.output.format,
                targetBytes = targetBytes,
                policy = request.output.resolutionPolicy,
                destination = destination,
                maxQuality = request.output.quality,
                ensureActive = ensureActive,
                onProgress = onProgress,
            )
            return when (compression) {
                is AppResult.Failure -> AppResult.Failure(compression.error)
                is AppResult.Success -> AppResult.Success(
                    EncodeOutcome(
                        width = compression.value.width,
                        height = compression.value.height,
                        quality = compression.value.quality,
                        targetMet = compression.value.targetMet,
                        suggestion = compression.value.suggestion,
                    ),
                )
            }
        }

        onProgress(ProcessingProgress(ProcessingProgress.Stage.Encoding, 0.7f))
        return try {
            val encodedFile = encoder.encodeToFile(
                bitmap = bitmap,
                format = request.output.format,
                quality = request.output.quality,
                file = destination,
            )
            // A null result means the encoder could not write the destination.
            if (encodedFile == null) {
                AppResult.Failure(ImageError.OutputFailed("encode"))
            } else {
                AppResult.Success(
                    EncodeOutcome(
                        width = bitmap.width,
                        height = bitmap.height,
                        quality = request.output.quality,
                        targetMet = true,
                    ),
                )
            }
        } finally {
            // Recycled on success, null result and exception alike, so the caller must not touch
            // the bitmap after this call.
            bitmap.recycle()
        }
    }

    /**
     * If the output format cannot carry alpha and the source has it, prepends a
     * flatten onto a background, unless the operations already flatten. A white
     * background is used when none was specified.
     */
    private fun withImplicitFlatten(
        operations: List<ImageOperation>,
        output: OutputOptions,
        sourceHasAlpha: Boolean,
    ): List<ImageOperation> {
        // This returns the list unchanged when the format keeps alpha, the source has none, or the
        // caller already flattens.
        if (output.format.supportsAlpha || !sourceHasAlpha ||
            operations.any { it is ImageOperation.FlattenBackground }
        ) {
            return operations
        }
        logger.d(TAG, "flattening alpha for ${output.format.name}")
        val color = output.backgroundColor ?: DEFAULT_BACKGROUND
        // Prepended so every later operation works on the opaque result.
        return listOf(ImageOperation.FlattenBackground(color)) + operations
    }

    private fun cleanUp(bitmap: Bitmap?, file: File?) {
        // Skips bitmaps already recycled, such as one the encoder has released.
        bitmap?.takeIf { !it.isRecycled }?.recycle()
        file?.let(tempFiles::delete)
    }

    private data class EncodeOutcome(
        val width: Int,
        val height: Int,
        val quality: Int,
        val targetMet: Boolean,
        val suggestion: TargetSuggestion? = null,
    )

    private companion object {
        const val TAG = "Pipeline"
        /** White, used when flattening without an explicit background color. */
        val DEFAULT_BACKGROUND = 0xFFFFFFFF.toInt()
    }
}
