/*
 * Ways a refund can end without success. The declined case keeps the transaction data,
 * InvalidStatus lists the status check errors, and InvalidAdminPin carries nothing.
 */
package io.weldaria.sdk.utils.enums

sealed class RefundFailure {
    data class GeneralFailure(val message: String? = null) : RefundFailure()
    data class RefundDeclined(val transactionData: TransactionData) : RefundFailure()
    object InvalidAdminPin : RefundFailure()
    data class RefundRejected(val message: String) : RefundFailure()
    data class InvalidStatus(val status: List<StatusCheckError>) : RefundFailure()
    data class AuthenticationFailed(val message: String) : RefundFailure()
}
