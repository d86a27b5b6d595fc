/*
 * Receives the device compatibility result: compatible, or a failure with its reasons.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.CompatibilityFailure

interface CompatibilityListener {
    fun onDeviceCompatible()
    fun onDeviceIncompatible(compatibilityFailure: CompatibilityFailure)
}
