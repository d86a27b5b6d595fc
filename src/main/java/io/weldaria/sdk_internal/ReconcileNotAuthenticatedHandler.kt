/*
 * Retries a reconcile after an unauthenticated response by calling reconcile on the shared base
 * again, with the captured arguments and listener. Unlike the purchase counterpart, no login step
 * runs first, and this class reports nothing to the listener itself.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.listeners.ReconcileListener
import java.util.UUID

internal class ReconcileNotAuthenticatedHandler(
    private val base: WeldaRiaLogicBase,
    private val reconcileId: UUID,
    private val enableReceiptUi: Boolean,
    private val enableUiDismiss: Boolean,
    private val adminPin: String?,
    private val finishTimeOut: Long,
    private val listener: ReconcileListener,
) {
    suspend operator fun invoke() {
        base.reconcile(
            reconcileId = reconcileId,
            enableReceiptUi = enableReceiptUi,
            enableUiDismiss = enableUiDismiss,
            adminPin = adminPin,
            finishTimeOut = finishTimeOut,
            listener = listener,
        )
    }
}
