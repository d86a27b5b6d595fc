/*
 * Dismisses the progress dialog, then reports the caught exception's message in a long toast.
 */
package com.synezo.rycos

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

internal class DownloadErrorCoroutine(
  private val progressDialog: AlertDialog,
  private val context: Context,
  private val exception: Exception
) {
  fun run() {
          progressDialog.dismiss()
          // A null exception message appears as the text null.
          Toast.makeText(context, "Błąd: ${exception.message}", Toast.LENGTH_LONG).show()
      }
}
