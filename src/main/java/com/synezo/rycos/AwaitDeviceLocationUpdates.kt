/*
 * Registers the one-shot listener with a single provider, with callbacks on the main looper. If
 * registration throws, the deferred is completed with null so the awaiting caller is released.
 */
package com.synezo.rycos

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.CompletableDeferred

internal fun awaitDeviceLocationUpdates(
    netEnabled: Boolean,
    lm: LocationManager,
    singleListener: AwaitDeviceLocationListener,
    gpsEnabled: Boolean,
    logManager: LogManager,
    deferredLocation: CompletableDeferred<Location?>,
) {
    try {
        // Network is chosen when both providers are enabled. If neither is enabled, nothing is
        // registered and the deferred stays pending until it is completed elsewhere.
        if (netEnabled) {
            lm.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0L,
                0f,
                singleListener,
                Looper.getMainLooper(),
            )
        } else if (gpsEnabled) {
            lm.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                0L,
                0f,
                singleListener,
                Looper.getMainLooper(),
            )
        }
    } catch (e: Exception) {
        logManager.log("Location", "awaitDeviceLocation: Błąd przy requestLocationUpdates: ${e.message}")
        // Without this, an awaiting caller would stay suspended after a failed request.
        deferredLocation.complete(null)
    }
}
