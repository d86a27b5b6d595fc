package io.weldaria.sdk.install

import java.util.Locale

/**
 * What the install screen needs from the SDK, and where it reports the outcome.
 */
interface InstallListener {
    /** True while the plugin package is missing, so closing the screen counts as a failure. */
    val isMustInstall: Boolean
    val paymentPluginName: String
    val locale: Locale
    suspend fun onInstallCompleted(isSuccess: Boolean)
}
