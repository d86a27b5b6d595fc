/*
 * Builds the coroutine block used when a payment session needs the service installed: it installs,
 * then either restarts the session or fails it.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.SessionListener
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal fun paymentSessionInstallRequired(base: WeldaRiaLogicBase, sessionId: String, requestId: UUID?, finishTimeOut: Long, enableReceiptUi: Boolean, enableReversal: Boolean, enableUiDismiss: Boolean, listener: SessionListener): suspend CoroutineScope.() -> Unit = {
    val installSuccess = base.install()

    if (installSuccess) {
        // Repeats the session call with the caller's original parameters, including requestId, so
        // the session runs as if no install had been needed.
        base.paymentSession(
            sessionId = sessionId,
            finishTimeOut = finishTimeOut,
            enableReceiptUi = enableReceiptUi,
            enableReversal = enableReversal,
            enableUiDismiss = enableUiDismiss,
            listener = listener,
            requestId = requestId
        )
    } else {
        // An install failure is reported as an InvalidStatus whose status list holds only
        // NOT_INSTALLED, the same shape as a failed status check.
        listener.onSessionFailed(
            failure = SessionFailure.InvalidStatus(
                status = listOf(StatusCheckError.NOT_INSTALLED)
            )
        )
    }
}
