/*
 * A closed set of session failure outcomes, so a when over them can be exhaustive; only
 * GeneralFailure carries no data.
 */
package io.weldaria.sdk.utils.enums

sealed class SessionFailure() {

    object GeneralFailure: SessionFailure()
    data class FailureMessage(val message:String): SessionFailure()
    data class InvalidStatus(val status: List<StatusCheckError>): SessionFailure()
    data class AuthenticationFailed(val message:String): SessionFailure()

}
