/*
 * Turns the list of failed device checks into exactly one listener call, chosen by whether the
 * list is empty.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.CompatibilityFailure
import io.weldaria.sdk.utils.enums.DeviceCompatibility
import io.weldaria.sdk.utils.listeners.CompatibilityListener

/**
 * No failed check means compatible; otherwise every failed check is reported together.
 */
internal fun deviceCompatibilityResult(
    deviceCompatibilityList: List<DeviceCompatibility>,
    listener: CompatibilityListener
) {
    if (deviceCompatibilityList.isEmpty()) {
        listener.onDeviceCompatible()
    } else {
        // The whole list travels in one failure, so three failed checks give one
        // onDeviceIncompatible call, not three.
        listener.onDeviceIncompatible(
            CompatibilityFailure.DeviceIncompatible(deviceCompatibilityList)
        )
    }
}
