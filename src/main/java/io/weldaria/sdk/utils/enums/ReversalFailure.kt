/*
 * Reversal failures: a message, a bare general failure, status check errors, or an authentication
 * failure.
 */
package io.weldaria.sdk.utils.enums

sealed class ReversalFailure {
    data class FailureMessage(val message: String) : ReversalFailure()
    object GeneralFailure : ReversalFailure()
    data class InvalidStatus(val status: List<StatusCheckError>) : ReversalFailure()
    data class AuthenticationFailed(val message: String) : ReversalFailure()
}
