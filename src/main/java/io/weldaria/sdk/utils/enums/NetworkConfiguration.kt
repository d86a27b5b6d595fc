package io.weldaria.sdk.utils.enums

/**
 * The connection the plugin should use; its id is sent as "networkConfiguration".
 */
enum class NetworkConfiguration(val id: Int) {
    DEFAULT(0),
    WIFI(1),
    MOBILE_DATA(2)
}
