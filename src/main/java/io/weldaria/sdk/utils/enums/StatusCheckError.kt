package io.weldaria.sdk.utils.enums

/**
 * Reasons the plugin (or the SDK) cannot run an operation; most come from the plugin's health
 * checks (see HealthCheckTypes).
 */
enum class StatusCheckError {
    UNSUPPORTED_DEVICE,
    UPDATED_REQUIRED,
    TERMINAL_UPDATING,
    TERMINAL_RECONCILING,
    NFC_DISABLED,
    NFC_NOT_FOUND,
    LOCATION_MISSING,
    CONNECTIVITY_UNAVAILABLE,
    NOT_SECURE,
    DEV_MODE_ON,
    LOCATION_PERMISSION_MISSING,
    VPN_DETECTED,
    OPERATION_NOT_SUPPORTED,
    PHONE_STATE_DISABLED,
    NOT_INSTALLED,
    UNSUPPORTED_SDK_VERSION
}
