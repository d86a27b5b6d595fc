package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.listeners.SessionListener
import java.util.UUID

/**
 * Login branch response handler for [WeldaRiaLogicBase.paymentSession].
 */
internal inline fun WeldaRiaLogicBase.paymentSessionNotAuthenticated(
    enableUiDismiss: Boolean,
    sessionId: String,
    requestId: UUID,
    finishTimeOut: Long,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    listener: SessionListener,
) = suspend {
    // The login timeout keeps its default value
    login(
        enableUiDismiss = enableUiDismiss,
        onSuccess = paymentSessionLoginCallback(
            sessionId,
            requestId,
            finishTimeOut,
            enableReceiptUi,
            enableReversal,
            enableUiDismiss,
            listener
        ),
        onStatusFailed = paymentSessionStatusFailedCallback(listener),
        onAuthenticationFailed = { error ->
            listener.onSessionFailed(
                SessionFailure.AuthenticationFailed(error)
            )
        }
    )
}
