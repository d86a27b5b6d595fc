package com.synezo.rycos

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import java.io.File

/** Device safety checks: root and developer mode. */
class DeviceChecker {

    /** Test-signed system build, or an `su` binary / Superuser app in the usual places. */
    fun isDeviceRooted(): Boolean {
        if (Build.TAGS?.contains("test-keys") == true) return true
        return SU_PATHS.any { File(it).exists() }
    }

    /** "Developer options" switched on in the system settings. */
    fun isDeveloperModeEnabled(resolver: ContentResolver): Boolean =
        Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0

    companion object {
        private val SU_PATHS = listOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su",
        )
    }
}
