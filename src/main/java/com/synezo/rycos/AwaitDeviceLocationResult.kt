/*
 * Suspends until the deferred receives a location, or null on failure.
 */
package com.synezo.rycos

import android.location.Location
import kotlinx.coroutines.CompletableDeferred

suspend fun awaitDeviceLocationResult(deferredLocation: CompletableDeferred<Location?>): Location? =
    deferredLocation.await()
