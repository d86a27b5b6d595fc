/*
 * Recovery paths for a refund request. Once their step succeeds, the install branch and the login
 * branch call refund again with every original argument, including requestId, amount and adminPin,
 * so the repeat is the same request. refundPaymentCallback hands each reply, with the two hooks,
 * to handleRefundResponse.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.RefundListener
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Install branch of [WeldaRiaLogicBase.refund]: the refund is run again only after a successful
 * install.
 */
internal suspend fun WeldaRiaLogicBase.refundInstallRequiredUi(
    requestId: UUID?,
    amount: Long,
    transactionUuid: String?,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean,
    enableUiDismiss: Boolean,
    enableEditableRefundAmountUi: Boolean,
    enableReversal: Boolean,
    finishTimeOut: Long,
    adminPin: String?,
    listener: RefundListener
) {
    if (install()) {
        // enableUiDismiss goes sixth in this call but is the first parameter of
        // refundNotAuthenticatedUi. Any reordering must be checked against refund's own parameter
        // order.
        refund(
            requestId, amount, transactionUuid, customerReferenceNumber, enableReceiptUi,
            enableUiDismiss, enableEditableRefundAmountUi, enableReversal, finishTimeOut, adminPin,
            listener
        )
    } else {
        // A false install() result is reported as NOT_INSTALLED, and no refund is attempted.
        listener.onRefundFailed(RefundFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

/**
 * Login branch of [WeldaRiaLogicBase.refund]: logs in, then repeats the same refund.
 */
internal suspend fun WeldaRiaLogicBase.refundNotAuthenticatedUi(
    enableUiDismiss: Boolean,
    requestId: UUID?,
    amount: Long,
    transactionUuid: String?,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean,
    enableEditableRefundAmountUi: Boolean,
    enableReversal: Boolean,
    finishTimeOut: Long,
    adminPin: String?,
    listener: RefundListener
) {
    login(
        enableUiDismiss = enableUiDismiss,
        onSuccess = {
            refund(
                requestId, amount, transactionUuid, customerReferenceNumber, enableReceiptUi,
                enableUiDismiss, enableEditableRefundAmountUi, enableReversal, finishTimeOut,
                adminPin, listener
            )
        },
        onInvalidStatus = { listener.onRefundFailed(RefundFailure.InvalidStatus(it)) },
        onError = { listener.onRefundFailed(RefundFailure.AuthenticationFailed(it)) }
    )
}

internal suspend fun refundUnsupportedVersion(listener: RefundListener) {
    // Delivered on Dispatchers.Main as a one-element InvalidStatus list.
    withContext(Dispatchers.Main) {
        listener.onRefundFailed(
            RefundFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION))
        )
    }
}

/**
 * The listener is the last parameter here, unlike in the look-up callbacks. The returned lambda
 * matches the callback type of CommunicationActivity.send.
 */
internal fun refundPaymentCallback(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: RefundListener,
): suspend (Bundle) -> Unit = { bundle ->
    handleRefundResponse(bundle, onNotAuthenticated, onInstallRequired, listener)
}
