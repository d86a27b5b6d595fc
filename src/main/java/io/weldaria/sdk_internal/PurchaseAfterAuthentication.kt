/*
 * Returns a suspend lambda that, once invoked, passes its captured arguments on to purchase.
 * Creating the lambda does no work.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.listeners.PurchaseListener
import java.util.UUID

/**
 * Success handler for authentication in [WeldaRiaLogicBase.purchase].
 */
internal inline fun WeldaRiaLogicBase.purchaseAfterAuthentication(
    requestId: UUID,
    amount: Long,
    customerReferenceNumber: String,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    enableUiDismiss: Boolean,
    finishTimeOut: Long,
    listener: PurchaseListener,
) = suspend {
    // Unlike installAndPurchase, requestId and customerReferenceNumber are non-null here, and this
    // lambda has no check or failure branch of its own.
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
}
