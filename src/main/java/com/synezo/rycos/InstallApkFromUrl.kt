/*
 * Downloads an APK from a URL into the app's cache directory with OkHttp, reports percent progress
 * while streaming, then passes the file to InstallApkCoroutine. Every UI step (HTTP failure,
 * progress, install, error) switches to Dispatchers.Main, while the download runs in the caller's
 * context.
 */
package com.synezo.rycos

import android.content.Context
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun installApkFromUrl(url: String, context: Context, appName: String, progressDialog: AlertDialog, progressBar: ProgressBar, fragment: OnboardingFragment) {
    try {
        val apkFile = File(context.cacheDir, "$appName.apk")
        val cacheDirPath = context.cacheDir.canonicalPath
        // canonicalPath resolves ".." segments, so an appName such as "../x" lands outside
        // cacheDir and is rejected; the appended separator also stops a sibling directory whose
        // name merely begins with the cache path.
        if (!apkFile.canonicalPath.startsWith(cacheDirPath + File.separator)) {
            throw IllegalArgumentException("Invalid app name: $appName")
        }
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
        val request = Request.Builder()
            .url(url)
            .build()
        val response = okHttpClient.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            withContext(Dispatchers.Main) { ShowHttpResultCoroutine(progressDialog, context, response).run() }
            return
        }
        // contentLength() is -1 when the length is unknown, and a missing body also gives -1, so
        // no progress is reported then.
        val totalBytes = response.body?.contentLength() ?: -1L
        val bodyStream = response.body?.byteStream()
        var read: Int
        // Without a body nothing is written and installation is still attempted
        bodyStream?.use { input ->
            FileOutputStream(apkFile).use { fos ->
                val buffer = ByteArray(8192)
                var bytesRead = 0L
                while (input.read(buffer).also { read = it } != -1) {
                    fos.write(buffer, 0, read)
                    bytesRead += read
                    if (totalBytes > 0) {
                        // Multiplying before dividing keeps whole percents, e.g. 4096 of 8192
                        // bytes gives 409600 / 8192 = 50.
                        val percent = (bytesRead * 100 / totalBytes).toInt()
                        withContext(Dispatchers.Main) { ProgressUpdateCoroutine(progressBar, percent).run() }
                    }
                }
            }
        }
        response.close()
        withContext(Dispatchers.Main) { InstallApkCoroutine(progressDialog, context, apkFile, fragment).run() }
    } catch (e: Exception) {
        // Any exception, including the invalid-name check and network timeouts, goes to
        // DownloadErrorCoroutine instead of propagating.
        withContext(Dispatchers.Main) {
            DownloadErrorCoroutine(progressDialog, context, e).run()
        }
    }
}
