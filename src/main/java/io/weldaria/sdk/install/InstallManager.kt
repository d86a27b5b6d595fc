package io.weldaria.sdk.install

import android.content.Context

/**
 * Gets the payment plugin installed, reporting through the [InstallationListener].
 */
interface InstallManager {
    fun start(
        setContext: Context,
        setPaymentPlugin: String,
        setDownloadUrl: String,
        setApkName: String,
        setListener: InstallationListener
    )

    fun cancelDownload()
}
