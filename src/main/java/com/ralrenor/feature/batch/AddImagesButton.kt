/*
 * Shows a text button that opens the system picker for images, ignoring taps while a batch is
 * running.
 */
package com.ralrenor.feature.batch

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun AddImagesButton(
    isProcessing: State<Boolean>,
    imagePicker: ManagedActivityResultLauncher<String, List<Uri>>,
) {
    // The launcher's String input is the MIME filter; the List<Uri> result goes to the launcher's
    // registered callback.
    TextButton(onClick = { if (!isProcessing.value) imagePicker.launch("image/*") }) {
        Text("Add images")
    }
}
