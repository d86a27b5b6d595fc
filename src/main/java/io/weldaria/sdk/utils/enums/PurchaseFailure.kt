/*
 * Ways a purchase ends without success: a declined one carries its transaction data, an invalid
 * status its StatusCheckErrors, and the rest a message, null only for GeneralFailure.
 */
package io.weldaria.sdk.utils.enums

sealed class PurchaseFailure {
    data class GeneralFailure(val message: String? = null) : PurchaseFailure()
    data class UserCancelled(val message: String) : PurchaseFailure()
    data class PurchaseDeclined(val transactionData: TransactionData) : PurchaseFailure()
    data class PurchaseRejected(val message: String) : PurchaseFailure()
    data class InvalidStatus(val errors: List<StatusCheckError>) : PurchaseFailure()
    data class AuthenticationFailed(val message: String) : PurchaseFailure()
}
