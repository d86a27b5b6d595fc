package com.synezo.rycos

import android.content.Intent
import androidx.core.content.FileProvider
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.application
import io.ktor.server.response.respond
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/*
 * APIService's install and self-update jobs (/onDevice/install, /onDevice/installdemo, /onDevice/selfUpdate).
 * The download addresses are settings whose defaults are the code's own update URL.
 */

/** RYCOS build of the production channel: the address SelfUpdateRoute downloads by default. */
internal const val RYCOS_UPDATE_URL = "https://updates.example/123papi/rycos.current/rycos.apk"

/** RYCOS build of the demo channel (inferred: the production address with the channel "rycos.demo"). */
internal const val RYCOS_DEMO_URL = "https://updates.example/123papi/rycos.demo/rycos.apk"

/**
 * Installs the RYCOS build of the production channel, or the demo channel when [demo]: the download and the
 * installer run in the background (InstallApkHandler); the call is answered at once with the address used.
 */
suspend fun APIService.handleInstallCommand(call: ApplicationCall, demo: Boolean) {
    val updateUrl = if (demo) AppSettings.get("update.url.demo", RYCOS_DEMO_URL)
    else AppSettings.get("update.url", RYCOS_UPDATE_URL)

    logManager.log("Info", "Instalacja RYCOS (${if (demo) "DEMO" else "PROD"}) z $updateUrl")
    call.application.launch(Dispatchers.IO) {
        InstallApkHandler(this@handleInstallCommand, updateUrl).handle(this)
    }
    call.respond(
        mapOf(
            "status" to "ok",
            "message" to "Pobieranie i instalacja RYCOS (${if (demo) "DEMO" else "PROD"})...",
            "url" to updateUrl
        )
    )
}

/**
 * Downloads the APK of [app] from [url] to cacheDir/<app>.apk and starts the package installer with it through
 * the FileProvider `${packageName}.provider` (the installer asks the user). Failures are logged.
 */
suspend fun APIService.installApkFromUrl(app: String, url: String) = withContext(Dispatchers.IO) {
    try {
        val apkFile = File(cacheDir, "$app.apk")
        if (!apkFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            throw IllegalArgumentException("Invalid app name: $app")
        }
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                logManager.log("Error", "Pobieranie $app z $url nie powiodło się: HTTP ${response.code}")
                return@withContext
            }
            response.body?.byteStream()?.use { input ->
                FileOutputStream(apkFile).use { input.copyTo(it) }
            }
        }
        logManager.log("Info", "Pobrano $app (${apkFile.length()} B), uruchamianie instalatora")

        val apkUri = FileProvider.getUriForFile(this@installApkFromUrl, "$packageName.provider", apkFile)
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(installIntent)
    } catch (e: Exception) {
        logManager.log("Error", "Instalacja $app z $url nie powiodła się: ${e.message}")
    }
}

/** Self-update: downloads the RYCOS APK from [url] and starts the installer with it. */
suspend fun APIService.downloadRycosUpdate(url: String) {
    installCommand(this, "rycos", url)
}
