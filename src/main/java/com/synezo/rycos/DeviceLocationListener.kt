/*
 * Handles a location fix by storing it in PortalClient's shared lastKnownLocation, logging it, and
 * then unregistering itself from the LocationManager, which makes it a one-shot listener.
 */
package com.synezo.rycos

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

@Suppress("DEPRECATION")
class DeviceLocationListener(
    private val logManager: LogManager,
    private val lm: LocationManager,
) : LocationListener {

    override fun onLocationChanged(location: Location) {
        PortalClient.lastKnownLocation = location
        logManager.log(
            "Location",
            "Otrzymano pojedynczą aktualizację lokalizacji: " +
                "lat=${location.latitude}, lon=${location.longitude}",
        )
        // The listener removes itself here, so updates stop as soon as the first fix is handled.
        lm.removeUpdates(this)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
