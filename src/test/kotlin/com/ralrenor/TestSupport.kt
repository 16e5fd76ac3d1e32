package com.ralrenor

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.File
import org.robolectric.Shadows.shadowOf

/** What the tests share: MainActivity as the app starts it, images, the picker and the gallery. */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Writes a [width] x [height] image drawn by [draw] (white by default) and gives its Uri. */
fun AppRule.image(
    name: String,
    width: Int,
    height: Int,
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    draw: Canvas.() -> Unit = { drawColor(Color.WHITE) },
): Uri {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).draw()
    val file = File(activity.cacheDir, name)
    file.outputStream().use { bitmap.compress(format, 100, it) }
    return Uri.fromFile(file)
}

/** Opens a tool from Home by its title, as a user searches for it and taps it. */
fun AppRule.openTool(title: String) {
    onNode(hasSetTextAction()).performTextReplacement(title)
    onAllNodes(hasText(title) and !hasSetTextAction()).onFirst().performClick()
    waitForIdle()
}

/** Answers the picker the screen just started with [uris] (one as data, several as clip data). */
fun AppRule.answerPicker(vararg uris: Uri) {
    val started = shadowOf(activity).nextStartedActivityForResult
    val result = Intent().setData(uris.first())
    if (uris.size > 1) {
        result.clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    }
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
    waitForIdle()
}

/** Waits until [text] shows (as part of any text), for work that runs off the main thread. */
fun AppRule.waitForText(text: String, timeoutMillis: Long = 30_000) {
    waitUntil(timeoutMillis) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
}

/** The bytes of each image in the gallery, oldest first. */
fun AppRule.galleryImages(): List<ByteArray> {
    val resolver = activity.contentResolver
    val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    val ids = resolver.query(collection, arrayOf(BaseColumns._ID), null, null, null)!!.use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.getLong(0) else null }.toList()
    }
    return ids.map { id -> resolver.openInputStream(Uri.withAppendedPath(collection, "$id"))!!.use { it.readBytes() } }
}
