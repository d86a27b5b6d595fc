package io.weldaria.sdk_internal.data

/**
 * The payment plugin package installed for each environment.
 */
enum class DataEnvironments(val pluginPackageName: String) {
    STAGING("io.weldaria.weldaria.staging"),
    SANDBOX("io.weldaria.weldaria.sandbox"),
    TESTING("io.weldaria.weldaria.testing"),
    PRODUCTION("io.weldaria.weldaria")
}
