/*
 * Unregisters the one-shot listener and swallows any exception, so cleanup does not throw to its
 * caller.
 */
package com.synezo.rycos

import android.location.LocationManager

internal fun stopAwaitDeviceLocation(
    lm: LocationManager,
    singleListener: AwaitDeviceLocationListener,
) {
    try {
        lm.removeUpdates(singleListener)
    } catch (e: Exception) {
        // ignore
    }
}
