/*
 * Dismisses the progress dialog and opens the downloaded APK in the system installer through a
 * content URI started from the fragment.
 */
package com.synezo.rycos

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File

internal class InstallApkCoroutine(
  private val progressDialog: AlertDialog,
  private val context: Context,
  private val apkFile: File,
  private val fragment: OnboardingFragment
) {
  fun run() {
          progressDialog.dismiss()

          // The authority must match a FileProvider declared in the manifest, otherwise
          // getUriForFile throws.
          val apkUri = FileProvider.getUriForFile(
              context,
              "${context.packageName}.provider",
              apkFile
          )

          val installIntent = Intent(Intent.ACTION_VIEW).apply {
              setDataAndType(apkUri, "application/vnd.android.package-archive")
              // Lets the installer read the content URI.
              addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          }

          fragment.startActivity(installIntent)
      }
}
