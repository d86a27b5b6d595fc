package com.synezo.rycos

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Sends the API log (LogManager's api_logs.txt) by e-mail: a snapshot of the file is copied to
 * cacheDir (the FileProvider's path), attached to an ACTION_SEND intent addressed to the recipient
 * and handed to the user's e-mail app through a chooser. Throws when there is no log file yet.
 */
class EmailSender(private val context: Context) {

    fun sendLogs(recipient: String, subject: String) {
        val log = LogManager(context).logFile
        if (!log.exists()) throw java.io.FileNotFoundException("Brak pliku logów: ${log.name}")
        val attachment = log.copyTo(File(context.cacheDir, log.name), overwrite = true)
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", attachment)

        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, subject)
            putExtra(Intent.EXTRA_STREAM, uri)
            // Only e-mail apps (mailto handlers) are offered.
            selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(send, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
