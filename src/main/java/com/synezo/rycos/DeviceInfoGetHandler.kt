/*
 * Builds a device-info reply from the current time, the device model, the Android ID and the
 * service's stored device UUID, and sends it to the caller.
 */
package com.synezo.rycos

import android.os.Build
import android.provider.Settings
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal suspend fun APIService.handleDeviceInfoGet(context: RoutingContext) {
    logManager.log("Request", "/onDevice/deviceInfo by GET request received.")
    val sniddata = SNIDData().apply {
        timestamp = convertTimestampToDate(System.currentTimeMillis())
        model = Build.MODEL
        androidid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // The qualified this reads APIService's deviceUUID, not the SNIDData property of the same
        // name.
        deviceUUID = this@handleDeviceInfoGet.deviceUUID
    }
    context.call.respond(sniddata)
    logManager.log("Response", "/onDevice/deviceInfo sent: $sniddata")
}
