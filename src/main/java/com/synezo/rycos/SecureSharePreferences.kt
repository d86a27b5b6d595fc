package com.synezo.rycos

import android.content.Context

/**
 * The app's private key-value store (pairing token, owner password, default printer, service flags).
 * Kept in the app-private SharedPreferences file, which only this app can read. Callers write "" to
 * clear a value, so a blank value means absent.
 */
class SecureSharePreferences(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getValue(key: String): String? = prefs.getString(key, null)

    fun saveValue(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun getBooleanValue(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun saveBooleanValue(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val PREFS_NAME = "rycos_secure_prefs"
    }
}
