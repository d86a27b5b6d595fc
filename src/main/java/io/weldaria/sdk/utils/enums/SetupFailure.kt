/*
 * Setup failures, including NotInstalled, status check errors and an authentication message.
 */
package io.weldaria.sdk.utils.enums

sealed class SetupFailure {
    object GeneralFailure : SetupFailure()
    object NotInstalled : SetupFailure()
    data class InvalidStatus(val status: List<StatusCheckError>) : SetupFailure()
    data class AuthenticationFailed(val message: String) : SetupFailure()
}
