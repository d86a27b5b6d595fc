/*
 * Bridges Android location callbacks to a coroutine: the first reported fix completes the shared
 * deferred that an awaiting caller suspends on.
 */
package com.synezo.rycos

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import kotlinx.coroutines.CompletableDeferred

class AwaitDeviceLocationListener(
    private val logManager: LogManager,
    private val deferredLocation: CompletableDeferred<Location?>,
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        logManager.log(
            "Location",
            "awaitDeviceLocation: Otrzymano aktualizację: lat=${location.latitude}, lon=${location.longitude}",
        )
        // Only the first call takes effect, because complete returns false once the deferred is
        // done, so later updates are logged but dropped.
        deferredLocation.complete(location)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
