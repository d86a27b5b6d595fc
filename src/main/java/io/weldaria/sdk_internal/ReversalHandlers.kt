/*
 * Recovery paths for reversing the transaction named by transactionUuid. The install branch and
 * the login branch each rerun reversal with the same arguments once their step succeeds. The
 * unsupported-version report switches to Dispatchers.Main first, and reversalPaymentCallback
 * forwards each reply bundle and both hooks to handleReverseResponse.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.ReversalListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WeldaRiaLogicBase.reversalInstallRequiredUi(
    transactionUuid: String?,
    enableReceiptUi: Boolean,
    enableUiDismiss: Boolean,
    finishTimeOut: Long,
    listener: ReversalListener
) {
    if (install()) {
        reversal(transactionUuid, enableReceiptUi, enableUiDismiss, finishTimeOut, listener)
    } else {
        // A failed install ends the reversal as NOT_INSTALLED, with no retry.
        listener.onReversalFailed(ReversalFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.reversalNotAuthenticatedUi(
    enableUiDismiss: Boolean,
    transactionUuid: String?,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: ReversalListener
) {
    // The caller's enableUiDismiss governs both the login UI and the repeated reversal.
    login(
        enableUiDismiss = enableUiDismiss,
        onSuccess = {
            reversal(transactionUuid, enableReceiptUi, enableUiDismiss, finishTimeOut, listener)
        },
        onInvalidStatus = { listener.onReversalFailed(ReversalFailure.InvalidStatus(it)) },
        onError = { listener.onReversalFailed(ReversalFailure.AuthenticationFailed(it)) }
    )
}

internal suspend fun reversalUnsupportedVersion(listener: ReversalListener) {
    withContext(Dispatchers.Main) {
        listener.onReversalFailed(
            ReversalFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION))
        )
    }
}

/**
 * The listener goes last, as in refundPaymentCallback.
 */
internal fun reversalPaymentCallback(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: ReversalListener,
): suspend (Bundle) -> Unit = { bundle ->
    handleReverseResponse(bundle, onNotAuthenticated, onInstallRequired, listener)
}
