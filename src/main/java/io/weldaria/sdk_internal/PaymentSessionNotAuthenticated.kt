package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.listeners.SessionListener
import java.util.UUID

/**
 * Retries the session with identical arguments and requestId. Unlike the install path, nothing
 * runs first.
 */
internal fun paymentSessionNotAuthenticated(base: WeldaRiaLogicBase, sessionId: String, requestId: UUID, finishTimeOut: Long, enableReceiptUi: Boolean, enableReversal: Boolean, enableUiDismiss: Boolean, listener: SessionListener): suspend () -> Unit = {
    base.paymentSession(
        sessionId = sessionId,
        finishTimeOut = finishTimeOut,
        enableReceiptUi = enableReceiptUi,
        enableReversal = enableReversal,
        enableUiDismiss = enableUiDismiss,
        listener = listener,
        requestId = requestId
    )
}
