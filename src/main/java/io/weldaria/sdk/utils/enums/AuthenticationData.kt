package io.weldaria.sdk.utils.enums

/**
 * How the plugin logs the merchant in; ServiceCommunication.login turns each kind into its keys.
 */
sealed class AuthenticationData {
    data class Jwt(val jwt: String) : AuthenticationData()
    data class Email(val email: String, val tid: String? = null) : AuthenticationData()
    data class Mobile(val mobile: String, val tid: String? = null) : AuthenticationData()

    /** The user types the credentials in the plugin's own login screen. */
    object UserEnter : AuthenticationData()

    /** The device is linked to a terminal through the plugin. */
    object DeviceLinking : AuthenticationData()
}
