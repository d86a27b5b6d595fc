package io.weldaria.sdk.utils.enums

sealed class CompatibilityFailure {
    object GeneralFailure : CompatibilityFailure()

    /** Every check the device failed. */
    data class DeviceIncompatible(val reasons: List<DeviceCompatibility>) : CompatibilityFailure()
}
