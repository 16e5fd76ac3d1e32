/*
 * Copies a finished image file into a user-visible location and reports the outcome as an
 * AppResult holding either a SavedFile or an ImageError. saveToGallery checks the source first,
 * then uses MediaStore on Q and later or a direct file write on older releases. Both gallery paths
 * put the image in the ALBUM folder under Pictures. saveToDocument writes instead to a URI the
 * caller already holds. The class keeps no mutable state, and the I/O and security exceptions it
 * catches are logged and turned into error values.
 */
package com.ralrenor.core.storage

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.core.content.ContextCompat
import com.ralrenor.core.common.AppResult
import com.ralrenor.core.logging.Logger
import com.ralrenor.domain.model.ImageError
import com.ralrenor.domain.model.ImageFormat
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Persists results to the right place for each destination type.
 */
@Singleton
class SaveGateway @Inject constructor(
    @ApplicationContext private val context: Context,
    private val contentResolver: ContentResolver,
    private val logger: Logger,
) {

    /**
     * Whether a live permission is needed to write to the gallery.
     *
     * Only true on old platforms where direct file writes require it.
     */
    val requiresLegacyPermission: Boolean
        get() =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasLegacyPermission()

    /** Current state of WRITE_EXTERNAL_STORAGE on pre-scoped-storage devices. */
    fun hasLegacyPermission(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) == PackageManager.PERMISSION_GRANTED

    /**
     * Copies [source] into the device's Pictures collection.
     *
     * On Q and later uses MediaStore with `IS_PENDING`, so the entry stays
     * hidden from the gallery until the write has finished.
     */
    @Suppress("ReturnCount")
    suspend fun saveToGallery(
        source: File,
        displayName: String,
        format: ImageFormat,
    ): AppResult<SavedFile> {
        // A missing file and a zero-length file are both rejected here, so neither save path ever
        // publishes an empty image.
        if (!source.exists() || source.length() <= 0L) {
            logger.w(TAG, "nothing to save")
            return AppResult.Failure(ImageError.OutputFailed("missing-source"))
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveViaMediaStore(source, displayName, format)
        } else {
            saveViaPublicDirectory(source, displayName, format)
        }
    }

    /** Copies [source] to a destination the user picked via SAF. */
    @Suppress("ReturnCount")
    suspend fun saveToDocument(
        source: File,
        destination: Uri,
    ): AppResult<SavedFile> =
        try {
            // The early return inside the try hands back StorageUnavailable when the resolver
            // gives no stream for the destination.
            val out =
                contentResolver.openOutputStream(destination)
                    ?: return AppResult.Failure(ImageError.StorageUnavailable)
            // copyTo returns the number of bytes copied, so the reported size is what was written,
            // not what the file claims. The output stream is closed before the display name is
            // queried.
            val bytes =
                out.use { output ->
                    source.inputStream().use { input -> input.copyTo(output) }
                }
            // The provider's name for the document is preferred, with the source file's own name
            // used when the query fails or finds no row.
            val name = queryDisplayName(destination) ?: source.name
            AppResult.Success(SavedFile(uri = destination, displayName = name, sizeBytes = bytes))
        } catch (cause: FileNotFoundException) {
            logger.w(TAG, "document destination unavailable", cause)
            AppResult.Failure(ImageError.StorageUnavailable)
        } catch (cause: SecurityException) {
            logger.w(TAG, "document grant expired", cause)
            AppResult.Failure(ImageError.PermissionDenied)
        } catch (cause: IOException) {
            logger.w(TAG, "document write failed", cause)
            AppResult.Failure(ImageError.OutputFailed("document"))
        }

    private fun saveViaMediaStore(
        source: File,
        displayName: String,
        format: ImageFormat,
    ): AppResult<SavedFile> {
        // The row is inserted on the primary external volume with IS_PENDING set to 1, so the
        // gallery does not list it while the bytes are still being copied.
        val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val values =
            ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Images.Media.MIME_TYPE, format.mimeType)
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "${Environment.DIRECTORY_PICTURES}/$ALBUM",
                )
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }

        // A null result and an IllegalStateException from insert both end as StorageUnavailable,
        // and no row is left behind to clean up.
        val item =
            try {
                contentResolver.insert(collection, values)
            } catch (cause: IllegalStateException) {
                logger.w(TAG, "MediaStore refused the insert", cause)
                null
            }
        if (item == null) return AppResult.Failure(ImageError.StorageUnavailable)

        return try {
            // A missing output stream is thrown as an IOException so that it reaches the same
            // catch and the pending row is deleted.
            val bytes =
                contentResolver.openOutputStream(item)?.use { output ->
                    source.inputStream().use { input -> input.copyTo(output) }
                }
                    ?: throw IOException("no output stream for $item")

            // Clearing IS_PENDING publishes the entry. It must follow the copy, because any
            // failure before this point leaves a hidden row that discard removes.
            contentResolver.update(
                item,
                ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) },
                null,
                null,
            )
            // The name is read back from the provider and only falls back to the requested name
            // when the query yields nothing.
            AppResult.Success(
                SavedFile(
                    uri = item,
                    displayName = queryDisplayName(item) ?: displayName,
                    sizeBytes = bytes,
                ),
            )
        } catch (cause: IOException) {
            discard(item, cause)
            AppResult.Failure(ImageError.OutputFailed("mediastore"))
        } catch (cause: SecurityException) {
            discard(item, cause)
            AppResult.Failure(ImageError.PermissionDenied)
        }
    }

    /**
     * The permission and mount checks run before any directory or file is touched, so a refusal
     * leaves nothing on disk.
     */
    @Suppress("ReturnCount")
    private suspend fun saveViaPublicDirectory(
        source: File,
        displayName: String,
        format: ImageFormat,
    ): AppResult<SavedFile> {
        if (!hasLegacyPermission()) return AppResult.Failure(ImageError.PermissionDenied)
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return AppResult.Failure(ImageError.StorageUnavailable)
        }

        val directory =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ALBUM,
            )
        // mkdirs is only attempted when the folder is absent. A false result then means creation
        // failed and the save stops.
        if (!directory.exists() && !directory.mkdirs()) {
            logger.w(TAG, "could not create album directory")
            return AppResult.Failure(ImageError.StorageUnavailable)
        }

        val destination = uniqueFile(directory, displayName)
        return try {
            source.inputStream().use { input ->
                destination.outputStream().use { output -> input.copyTo(output) }
            }
            // The scan registers the new file with the media database. When it returns no content
            // URI, the plain file URI is reported instead.
            val uri = scan(destination, format)
            AppResult.Success(
                SavedFile(
                    uri = uri ?: Uri.fromFile(destination),
                    displayName = destination.name,
                    sizeBytes = destination.length(),
                ),
            )
        } catch (cause: IOException) {
            logger.w(TAG, "legacy save failed", cause)
            // The partly written file is removed so a failed copy does not leave a truncated image
            // in the album.
            destination.delete()
            AppResult.Failure(ImageError.OutputFailed("legacy"))
        }
    }

    /**
     * The requested name is tried as it is. If that file exists, suffix numbers from 2 upward are
     * tried. Because n is incremented before use and the loop stops once n reaches
     * MAX_COLLISION_ATTEMPTS, the suffixes run from 2 to 100, which gives at most 100 candidates.
     * The last one is returned whether or not it exists.
     */
    private fun uniqueFile(
        directory: File,
        displayName: String,
    ): File {
        var candidate = File(directory, displayName)
        var n = 1
        while (candidate.exists() && n < MAX_COLLISION_ATTEMPTS) {
            candidate = File(directory, FilenameGenerator.withSuffix(displayName, ++n))
        }
        return candidate
    }

    /**
     * The call suspends until MediaScannerConnection calls back with the scanned URI, which may be
     * null. Cancelling the coroutine does not stop the scan itself.
     */
    private suspend fun scan(
        file: File,
        format: ImageFormat,
    ): Uri? =
        suspendCancellableCoroutine { continuation ->
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                arrayOf(format.mimeType),
            ) { _, uri ->
                if (continuation.isActive) continuation.resume(uri)
            }
        }

    /**
     * discard is called only after a MediaStore row exists. It removes that row so a failed save
     * leaves no invisible pending entry behind.
     */
    private fun discard(
        item: Uri,
        cause: Throwable?,
    ) {
        logger.w(TAG, "save failed; removing pending entry", cause)
        @Suppress("TooGenericExceptionCaught") // delete is best-effort cleanup
        runCatching { contentResolver.delete(item, null, null) }
    }

    /**
     * Any exception, a null cursor, or an empty cursor gives null here, and callers then use their
     * own fallback name.
     */
    private fun queryDisplayName(uri: Uri): String? =
        @Suppress("TooGenericExceptionCaught")
        runCatching {
            contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null,
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()

    private companion object {
        const val TAG = "SaveGateway"
        // ALBUM is the folder name under Pictures in both the MediaStore relative path and the
        // legacy public directory, so images land in the same album on every platform level.
        const val ALBUM = "Image Toolkit"

        /** Upper bound on the names tried before the last candidate is used. */
        const val MAX_COLLISION_ATTEMPTS = 100
    }
}
