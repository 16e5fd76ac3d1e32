package com.ralrenor.core.storage

import android.content.Context
import com.ralrenor.core.logging.Logger
import com.ralrenor.domain.model.ImageFormat
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * [TempFileManager] results and outputs are written to the app cache
 * directory. Files are kept in two dedicated subdirectories and can either be
 * deleted individually or cleaned up in bulk.
 */
class TempFileManager(
    private val context: Context,
    private val logger: Logger
) {

    /** Working directory for processed image outputs. */
    val processedDir: File
        get() = File(context.cacheDir, PROCESSED_DIR).apply { mkdirs() }

    /** Working directory for captured camera frames. */
    val capturesDir: File
        get() = File(context.cacheDir, CAPTURES_DIR).apply { mkdirs() }

    /**
     * Create a new, collision-free temp file in the processed directory whose
     * extension reflects the requested [format].
     *
     * @param label a human-readable stem; sanitised to remove any characters
     *              outside lowercase letters, digits, underscores and dashes.
     */
    fun createProcessedFile(label: String, format: ImageFormat): File {
        val safeName = sanitise(label)
        // Only the path is built; nothing is created on disk. The name reads
        // "<stem>_<millis>_<sequence>.<extension>".
        return File(processedDir, "${safeName}_${uniqueStamp()}.${format.extension}")
    }

    /** Create a temp file for a captured camera frame. */
    fun createCaptureFile(): File {
        return File(capturesDir, "capture_${uniqueStamp()}.jpg")
    }

    /**
     * Delete temp files older than [maxAgeHours] across both managed
     * directories.
     *
     * @return the number of files removed.
     */
    fun cleanupOldFiles(maxAgeHours: Long = MAX_AGE_HOURS): Int {
        // With the default of 24 hours, the cutoff is 86,400,000 ms before now.
        val cutoff = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(maxAgeHours)
        var removed = 0
        for (dir in listOf(processedDir, capturesDir)) {
            // listFiles returns null for a missing or unreadable directory, which is skipped.
            val files = dir.listFiles() ?: continue
            for (file in files) {
                if (file.isFile && file.lastModified() < cutoff) {
                    if (file.delete()) {
                        removed++
                    } else {
                        logger.w(TAG, "could not delete a temp file")
                    }
                }
            }
        }
        if (removed > 0) {
            logger.d(TAG, "cleaned $removed expired temp files")
        }
        return removed
    }

    /**
     * Immediately remove every file in both managed directories.
     *
     * @return the number of files removed.
     */
    fun cleanupAll(): Int {
        var removed = 0
        for (dir in listOf(processedDir, capturesDir)) {
            dir.listFiles()?.forEach { file ->
                if (file.isFile && file.delete()) {
                    removed++
                }
            }
        }
        logger.d(TAG, "cleared $removed temp files")
        return removed
    }

    /** Total size, in bytes, of all currently stored temp files. */
    fun currentSizeBytes(): Long {
        var total = 0L
        for (dir in listOf(processedDir, capturesDir)) {
            total += dir.listFiles()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
        }
        return total
    }

    /** Delete a single file if it lies inside one of the managed directories. */
    fun delete(file: File) {
        if (!file.exists()) {
            return
        }
        // Only allow deletion of files we own so callers cannot be tricked
        // into removing arbitrary paths.
        if (!isOwned(file)) {
            logger.w(TAG, "refused to delete a file outside the temp directories")
            return
        }
        file.delete()
    }

    private fun isOwned(file: File): Boolean {
        // A path that cannot be canonicalised is treated as not owned, so its deletion is refused.
        val path = runCatching { file.canonicalPath }.getOrNull() ?: return false
        return listOf(processedDir, capturesDir).any { dir ->
            val dirPath = runCatching { dir.canonicalPath }.getOrNull()
            // Appending the separator keeps a sibling such as "processed2" from matching
            // "processed" as a prefix, and canonical paths resolve ".." and symlinks before the
            // comparison.
            dirPath != null && path.startsWith(dirPath + File.separator)
        }
    }

    private var counter = 0

    private fun uniqueStamp(): String {
        // The counter is incremented under the lock, so two names created within the same
        // millisecond still differ in their sequence suffix.
        val sequence = synchronized(this) { ++counter }
        return "${System.currentTimeMillis()}_$sequence"
    }

    private fun sanitise(label: String): String {
        // Lowercasing runs before filtering so capitals survive; "My Photo!" becomes "myphoto",
        // then is cut to 24 characters.
        val cleaned = label.lowercase().replace(UNSAFE_CHARACTERS, "").take(MAX_NAME_LENGTH)
        // A label made only of removed characters, such as "!!!", falls back to "image".
        return cleaned.ifEmpty { "image" }
    }

    companion object {
        const val PROCESSED_DIR = "processed"
        const val CAPTURES_DIR = "captures"
        const val MAX_AGE_HOURS = 24L
        private const val TAG = "TempFiles"
        private const val MAX_NAME_LENGTH = 24
        private val UNSAFE_CHARACTERS = Regex("[^a-z0-9_-]")
    }
}
