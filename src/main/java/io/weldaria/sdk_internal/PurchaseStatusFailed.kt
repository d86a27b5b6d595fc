package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.PurchaseListener

/**
 * Status validation failure for purchase.
 */
internal inline fun WeldaRiaLogicBase.purchaseStatusFailed(
    listener: PurchaseListener,
): suspend (List<StatusCheckError>) -> Unit = { status: List<StatusCheckError> ->
    listener.onPurchaseFailed(
        PurchaseFailure.InvalidStatus(errors = status)
    )
}
