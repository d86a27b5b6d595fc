package com.synezo.rycos

import android.content.Context
import java.util.UUID

/**
 * Stable identifiers of this installation: a device UUID (hashed into every log line, sent with
 * portal uploads) and a short display id "SBT-XXXXXX" shown in the UI and sent when pairing.
 * Both are created once and kept in [SecureSharePreferences].
 */
class DeviceIdManager(context: Context) {

    private val prefs = SecureSharePreferences(context)

    fun getOrCreateDeviceId(context: Context): String = synchronized(LOCK) {
        prefs.getValue(KEY_DEVICE_ID)?.takeIf { it.isNotBlank() }
            ?: UUID.randomUUID().toString().also { prefs.saveValue(KEY_DEVICE_ID, it) }
    }

    fun getOrCreateDisplayId(context: Context): String = synchronized(LOCK) {
        prefs.getValue(KEY_DISPLAY_ID)?.takeIf { it.isNotBlank() }
            ?: ("SBT-" + (1..6).map { DISPLAY_CHARS.random() }.joinToString(""))
                .also { prefs.saveValue(KEY_DISPLAY_ID, it) }
    }

    companion object {
        private const val KEY_DEVICE_ID = "device_uuid"
        private const val KEY_DISPLAY_ID = "device_display_id"
        private const val DISPLAY_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val LOCK = Any()
    }
}
