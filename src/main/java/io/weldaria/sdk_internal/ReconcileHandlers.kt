/*
 * Covers the login branch of a reconciliation run and the report for an unsupported SDK version,
 * both ending at the same ReconcileListener.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.ReconcileListener
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Login branch of [WeldaRiaLogicBase.reconcile]: logs in, then [ReconcileNotAuthenticatedHandler]
 * repeats the reconcile; status errors go through [ReconcileStatusFailedHandler].
 */
internal suspend fun WeldaRiaLogicBase.reconcileNotAuthenticatedUi(
    enableUiDismiss: Boolean,
    reconcileId: UUID,
    enableReceiptUi: Boolean,
    adminPin: String?,
    finishTimeOut: Long,
    listener: ReconcileListener
) {
    // Unlike the look-up helpers, success and status failure run through the invoke of handler
    // objects rather than lambdas, and the caller's enableUiDismiss is kept.
    login(
        enableUiDismiss = enableUiDismiss,
        onSuccess = ReconcileNotAuthenticatedHandler(
            this, reconcileId, enableReceiptUi, enableUiDismiss, adminPin, finishTimeOut, listener
        )::invoke,
        onInvalidStatus = ReconcileStatusFailedHandler(listener)::invoke,
        onError = { listener.onReconcileFailed(ReconcileFailure.AuthenticationFailed(it)) }
    )
}

internal suspend fun reconcileUnsupportedVersion(listener: ReconcileListener) {
    // The UNSUPPORTED_SDK_VERSION failure is delivered on Dispatchers.Main as a one-element
    // InvalidStatus list.
    withContext(Dispatchers.Main) {
        listener.onReconcileFailed(
            ReconcileFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION))
        )
    }
}
