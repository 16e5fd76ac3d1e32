// Stand-in for the device's gallery, the MediaStore provider of authority "media", for the host's
// runs under Robolectric: each inserted item is a row of its values and a file under the app's
// files folder. Registered by DeviceStandIns.install().
package com.ralrenor.standins

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.BaseColumns
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

/**
 * Answers insert, openFile ("r", "w"), update (IS_PENDING), delete and query of the inserted
 * items' columns (DISPLAY_NAME, _ID). A collection query lists the items no longer pending.
 */
class GalleryProvider : ContentProvider() {

    private val rows = linkedMapOf<Long, ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = nextId++
        rows[id] = ContentValues(values ?: ContentValues())
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val id = id(uri)?.takeIf { it in rows } ?: throw FileNotFoundException("no item $uri")
        return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.parseMode(mode))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val row = id(uri)?.let { rows[it] } ?: return 0
        values?.let { row.putAll(it) }
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val id = id(uri)?.takeIf { rows.remove(it) != null } ?: return 0
        file(id).delete()
        return 1
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val columns = projection ?: arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        val ids = id(uri)?.let { listOf(it) }
            ?: rows.keys.filter { rows[it]?.getAsInteger(MediaStore.MediaColumns.IS_PENDING) != 1 }
        return MatrixCursor(columns).apply {
            for (id in ids) {
                val row = rows[id] ?: continue
                addRow(columns.map { if (it == BaseColumns._ID) id else row.get(it) })
            }
        }
    }

    override fun getType(uri: Uri): String? =
        id(uri)?.let { rows[it] }?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    /** The item's id, null for a collection Uri. */
    private fun id(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    private fun file(id: Long) = File(context!!.filesDir, "gallery/$id").also { it.parentFile!!.mkdirs() }
}
