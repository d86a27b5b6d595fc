package io.weldaria.sdk

/**
 * The WeldaRia backend a [WeldaRia] instance works against; each one has its own payment plugin
 * package (see DataEnvironments).
 */
enum class Environments {
    STAGING,
    SANDBOX,
    TESTING,
    PRODUCTION
}
