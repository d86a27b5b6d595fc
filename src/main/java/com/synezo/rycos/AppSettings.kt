package com.synezo.rycos

/**
 * Outside addresses, ports and the API token. Each value is the code's own default unless the system property
 * `rycos.<key>` is set (the start command and the tests point them at stand-ins on this machine).
 */
object AppSettings {
    fun get(key: String, default: String): String =
        System.getProperty("rycos.$key")?.takeIf { it.isNotBlank() } ?: default

    fun getInt(key: String, default: Int): Int = get(key, default.toString()).toIntOrNull() ?: default
}
