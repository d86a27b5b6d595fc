/*
 * A closed set of failures for getting a transaction, which callers can match exhaustively with
 * when, reading the status errors or message where a case carries one.
 */
package com.synezo.rycos

import io.weldaria.sdk.utils.enums.StatusCheckError

sealed class GetTransactionFailure{
    data class InvalidStatus(val status: List<StatusCheckError>): GetTransactionFailure()
    object InvalidAdminPin : GetTransactionFailure()
    object GeneralFailure: GetTransactionFailure()
    data class FailureMessage(val message: String): GetTransactionFailure()
    data class AuthenticationFailed(val message: String): GetTransactionFailure()
}
