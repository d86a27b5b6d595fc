package com.synezo.rycos

import io.weldaria.sdk.utils.enums.StatusCheckError

/**
 * Sealed, so a `when` over these subclasses can be exhaustive without an else branch.
 */
sealed class ReconcileFailure {
    data class FailureMessage(val message: String) : ReconcileFailure()
    data class AuthenticationFailed(val message: String) : ReconcileFailure()
    data class InvalidStatus(val status: List<StatusCheckError>) : ReconcileFailure()
    object GeneralFailure : ReconcileFailure()
}
