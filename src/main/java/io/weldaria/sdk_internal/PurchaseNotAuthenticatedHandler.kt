/*
 * Recovers a purchase that was rejected as unauthenticated. It logs in through the shared base
 * and, on success, calls purchase again with the same captured arguments and listener. If login is
 * rejected, the listener gets a purchase failure instead: InvalidStatus with the login status, or
 * AuthenticationFailed with the error message.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.listeners.PurchaseListener
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal class PurchaseNotAuthenticatedHandler(
    private val base: WeldaRiaLogicBase,
    private val enableUiDismiss: Boolean,
    private val requestId: UUID?,
    private val amount: Long,
    private val customerReferenceNumber: String?,
    private val enableReceiptUi: Boolean,
    private val enableReversal: Boolean,
    private val finishTimeOut: Long,
    private val listener: PurchaseListener,
) {
    /**
     * The member-extension signature means a caller needs both this handler and a CoroutineScope
     * in context to invoke it.
     */
    suspend operator fun CoroutineScope.invoke() {
        // The retried purchase reuses the same requestId (which may be null), amount and
        // finishTimeOut, so the second attempt is indistinguishable from the first.
        base.login(
            enableUiDismiss = enableUiDismiss,
            // retry the purchase once login succeeds
            onSuccess = {
                base.purchase(
                    requestId = requestId,
                    amount = amount,
                    customerReferenceNumber = customerReferenceNumber,
                    enableReceiptUi = enableReceiptUi,
                    enableReversal = enableReversal,
                    enableUiDismiss = enableUiDismiss,
                    finishTimeOut = finishTimeOut,
                    listener = listener,
                )
            },
            onInvalidStatus = { status ->
                listener.onPurchaseFailed(PurchaseFailure.InvalidStatus(status))
            },
            onError = { message ->
                listener.onPurchaseFailed(PurchaseFailure.AuthenticationFailed(message))
            },
        )
    }
}
