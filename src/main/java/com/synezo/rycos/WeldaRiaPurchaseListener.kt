/*
 * Turns the WeldaRia purchase callbacks into a single CompletableDeferred result, so a waiting
 * coroutine gets either the approved transaction's text or a fixed message for the failure kind.
 */
package com.synezo.rycos

import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.PurchaseListener
import kotlinx.coroutines.CompletableDeferred

/**
 * The caller creates and awaits result; this listener only completes it.
 */
class WeldaRiaPurchaseListener(private val result: CompletableDeferred<String>) : PurchaseListener {
    override fun onPurchaseApproved(transactionData: TransactionData) {
        // CompletableDeferred.complete takes effect only the first time, so a later callback
        // leaves the first result in place.
        result.complete(transactionData.toString())
    }

    override fun onPurchaseFailed(purchaseFailure: PurchaseFailure) {
        // Each failure kind maps to its own fixed message, delivered through the same String
        // result as an approval.
        when (purchaseFailure) {
            is PurchaseFailure.AuthenticationFailed -> result.complete("Authentication Failed")
            is PurchaseFailure.GeneralFailure -> result.complete("General Failure")
            is PurchaseFailure.InvalidStatus -> result.complete("Invalid Status")
            is PurchaseFailure.PurchaseDeclined -> result.complete("Payment Declined")
            is PurchaseFailure.PurchaseRejected -> result.complete("Payment Rejected")
            is PurchaseFailure.UserCancelled -> result.complete("User Cancelled")
        }
    }
}
