package com.synezo.rycos

/** Downloads and installs the APK for [app] from [url]. */
internal suspend fun installCommand(service: APIService, app: String, url: String) {
    service.installApkFromUrl(app = app, url = url)
}
