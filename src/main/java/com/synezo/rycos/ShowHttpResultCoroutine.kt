/*
 * Dismisses the progress dialog and shows only the response's HTTP status code in a long toast.
 */
package com.synezo.rycos

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import okhttp3.Response

internal class ShowHttpResultCoroutine(
  private val progressDialog: AlertDialog,
  private val context: Context,
  private val response: Response
) {
  fun run() {
       progressDialog.dismiss()
       Toast.makeText(context, "HTTP ${response.code}", Toast.LENGTH_LONG).show()
  }
}
