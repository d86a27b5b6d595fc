/*
 * Builds a deferred suspend lambda which, when invoked, runs install() and then either continues
 * the purchase or reports a failure to the listener. Nothing runs until the caller invokes the
 * returned lambda.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.PurchaseListener
import java.util.UUID

/**
 * Install branch response handler for [WeldaRiaLogicBase.purchase].
 */
internal inline fun WeldaRiaLogicBase.installAndPurchase(
    requestId: UUID?,
    amount: Long,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    enableUiDismiss: Boolean,
    finishTimeOut: Long,
    listener: PurchaseListener,
) = suspend {
    // The Boolean from install() picks the branch. On true, the unchanged arguments go straight to
    // purchase.
    if (install()) {
        purchase(
            requestId,
            amount,
            customerReferenceNumber,
            enableReceiptUi,
            enableReversal,
            enableUiDismiss,
            finishTimeOut,
            listener
        )
    } else {
        // On false, purchase is never called. The listener gets InvalidStatus with NOT_INSTALLED
        // as its only error.
        listener.onPurchaseFailed(
            PurchaseFailure.InvalidStatus(
                errors = listOf(
                    StatusCheckError.NOT_INSTALLED,
                )
            ),
        )
    }
}
