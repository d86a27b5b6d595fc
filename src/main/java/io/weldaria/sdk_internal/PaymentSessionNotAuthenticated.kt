/*
 * Handles the not-authenticated branch of a payment session. The extension returns a suspend block
 * that logs in, and the top-level function supplies what runs after a successful login: the
 * session starts again with the original arguments. Invalid statuses go through
 * paymentSessionInvalidStatus, and login errors reach the session listener as
 * AuthenticationFailed.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.listeners.SessionListener
import java.util.UUID

/**
 * The parameters are captured in the lambda, so the retry after login repeats the original
 * request; enableUiDismiss comes after enableReversal here but first in the extension.
 */
internal fun paymentSessionNotAuthenticated(base: WeldaRiaLogicBase, sessionId: String, requestId: UUID?, finishTimeOut: Long, enableReceiptUi: Boolean, enableReversal: Boolean, enableUiDismiss: Boolean, listener: SessionListener): suspend () -> Unit = {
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

/**
 * Login branch response handler for [WeldaRiaLogicBase.paymentSession].
 */
internal inline fun WeldaRiaLogicBase.paymentSessionNotAuthenticated(
    enableUiDismiss: Boolean,
    sessionId: String,
    requestId: UUID?,
    finishTimeOut: Long,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    listener: SessionListener,
) = suspend {
    // The login timeout keeps its default value
    login(
        enableUiDismiss = enableUiDismiss,
        onSuccess = paymentSessionNotAuthenticated(
            this,
            sessionId,
            requestId,
            finishTimeOut,
            enableReceiptUi,
            enableReversal,
            enableUiDismiss,
            listener
        ),
        onInvalidStatus = paymentSessionInvalidStatus(listener),
        onError = { error ->
            listener.onSessionFailed(
                SessionFailure.AuthenticationFailed(error)
            )
        }
    )
}
