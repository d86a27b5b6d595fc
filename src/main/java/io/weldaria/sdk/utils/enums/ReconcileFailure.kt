/*
 * Failure cases of a reconcile attempt, sealed so callers can branch exhaustively with when.
 */
package io.weldaria.sdk.utils.enums

sealed class ReconcileFailure {
    data class FailureMessage(val message: String) : ReconcileFailure()
    data class AuthenticationFailed(val message: String) : ReconcileFailure()
    data class InvalidStatus(val reasons: List<StatusCheckError>) : ReconcileFailure()
    /**
     * These cases carry no details, so each is one shared instance.
     */
    object InvalidAdminPin : ReconcileFailure()
    object GeneralFailure : ReconcileFailure()
}
