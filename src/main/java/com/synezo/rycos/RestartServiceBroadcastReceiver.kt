/*
 * Starts APIService as a foreground service after the device boots, but only when the stored
 * RESTART_SERVICE flag is true.
 */
package com.synezo.rycos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RestartServiceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val secureSharePreferences = context?.let { SecureSharePreferences(it) }
        // Any other broadcast action is ignored.
        if (intent?.action != null && intent.action == Intent.ACTION_BOOT_COMPLETED) {
            // Comparing to true treats missing preferences or a null value as off.
            if (secureSharePreferences?.getBooleanValue(RESTART_SERVICE) == true) {
                // preferences only exist when a context was supplied
                val serviceIntent = Intent(context!!, APIService::class.java)
                context.startForegroundService(serviceIntent)
            }
        }
    }
}
