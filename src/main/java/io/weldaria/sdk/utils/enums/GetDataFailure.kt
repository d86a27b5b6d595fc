/*
 * Has the same cases as GetTransactionFailure, but the two sealed types share no parent, so a
 * value of one is never a value of the other.
 */
package io.weldaria.sdk.utils.enums

sealed class GetDataFailure{
    data class InvalidStatus(val status: List<StatusCheckError>): GetDataFailure()
    object InvalidAdminPin : GetDataFailure()
    object GeneralFailure: GetDataFailure()
    data class FailureMessage(val message: String): GetDataFailure()
    data class AuthenticationFailed(val message: String): GetDataFailure()
}
