/*
 * Sends the user to an app store page for a plugin package and reports install progress through a
 * listener. start saves the listener, signals onInstallationStart and opens the store, trying a
 * second store URI and then reporting failure if neither can be launched. It then registers a
 * receiver that hears only ACTION_PACKAGE_ADDED for that exact package. The listener, the receiver
 * and its context live in the companion object, so every instance shares them. The receiver
 * reports completion and clears them on the first matching broadcast.
 */
package io.weldaria.sdk.install

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.PatternMatcher

import io.weldaria.sdk.utils.enums.InstallationFailure

class GoogleInstallManager constructor(private val activity: Activity) :
    InstallManager {
    override fun start(
        setContext: Context,
        setPaymentPlugin: String,
        setDownloadUrl: String,
        setApkName: String,
        setListener: InstallationListener
    ) {
        installationListener = setListener
        installationListener?.onInstallationStart()
        // A failed store launch is reported through the listener rather than thrown, so the
        // receiver registration below still runs.
        goToAppStore(setPaymentPlugin)
        // Listens for the plugin package being added once the store finishes installing it
        registeredReceiver?.let { previous -> kotlin.runCatching { registeredContext?.unregisterReceiver(previous) } }
        val installReceiver = StoreInstallReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addDataScheme("package")
        // PATTERN_LITERAL makes the scheme-specific part, the package name, match exactly, so
        // plugin com.example.pay matches package:com.example.pay and no other app's install.
        intentFilter.addDataSchemeSpecificPart(setPaymentPlugin, PatternMatcher.PATTERN_LITERAL)
        // RECEIVER_EXPORTED only exists from API 33, so older releases use the overload without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setContext.registerReceiver(installReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            setContext.registerReceiver(installReceiver, intentFilter)
        }
        // Both are kept so the next start, or the receiver itself, unregisters from the same
        // context it was registered on.
        registeredReceiver = installReceiver
        registeredContext = setContext
    }

    override fun cancelDownload() {
    }

    /**
     * startActivity throws when no app handles the market URI, and runCatching turns that into the
     * fallback store.
     */
    private fun goToAppStore(paymentPlugin: String) {
        val marketUri = "market://details?id=$paymentPlugin"
        val storeActivity =
            Intent(Intent.ACTION_VIEW).setData(Uri.parse(marketUri))
        kotlin.runCatching {
            activity.startActivity(storeActivity)
        }.onFailure {
            goToSunmiAppStore(paymentPlugin)
        }
    }

    /**
     * This is the last attempt: if this URI also can't be started, the listener gets
     * InstallFailed.
     */
    private fun goToSunmiAppStore(paymentPlugin: String) {
        val marketUri =
            "market://com.sunmi.appstore/appDetail?packageName=$paymentPlugin"
        val storeActivity =
            Intent(Intent.ACTION_VIEW).setData(Uri.parse(marketUri))
        kotlin.runCatching {
            activity.startActivity(storeActivity)
        }.onFailure {
            installationListener?.onInstallationFailed(InstallationFailure.InstallFailed("Cannot Resolve Request"))
        }
    }

    /**
     * A nested rather than inner class, so it reaches the manager's state only through the
     * companion; each start creates a new one.
     */
    class StoreInstallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    val clipboard =
                        context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val copyPackageName =
                        ClipData.newPlainText("Label", context.packageName)
                    clipboard.setPrimaryClip(copyPackageName)
                    installationListener?.onInstallationCompleted()
                    // Unregistering after the first match means completion is reported once;
                    // runCatching absorbs the error if it is already unregistered.
                    kotlin.runCatching { context.unregisterReceiver(this) }
                    registeredReceiver = null
                    registeredContext = null
                }
            }
        }
    }

    companion object {
        /**
         * Overwritten by each start, so only the latest caller is notified.
         */
        private var installationListener: InstallationListener? = null
        // Kept here, as each install screen makes its own manager, so a later start still finds
        // the receiver that an earlier one registered.
        private var registeredReceiver: BroadcastReceiver? = null
        private var registeredContext: Context? = null
    }
}
