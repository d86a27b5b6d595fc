/*
 * Recovers a reconcile that needs an install. It asks the shared base to install and, when that
 * returns true, repeats the reconcile with the same captured arguments and listener.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.ReconcileListener
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal class ReconcileInstallRequiredHandler(
    private val base: WeldaRiaLogicBase,
    private val reconcileId: UUID,
    private val enableReceiptUi: Boolean,
    private val enableUiDismiss: Boolean,
    private val adminPin: String?,
    private val finishTimeOut: Long,
    private val listener: ReconcileListener,
) {
    suspend operator fun CoroutineScope.invoke() {
        if (base.install()) {
            base.reconcile(
                reconcileId = reconcileId,
                enableReceiptUi = enableReceiptUi,
                enableUiDismiss = enableUiDismiss,
                adminPin = adminPin,
                finishTimeOut = finishTimeOut,
                listener = listener,
            )
        } else {
            // A false install result ends the flow here. No reconcile is attempted, and the
            // listener receives InvalidStatus with NOT_INSTALLED as its only reason.
            listener.onReconcileFailed(
                ReconcileFailure.InvalidStatus(
                    reasons = listOf(StatusCheckError.NOT_INSTALLED),
                ),
            )
        }
    }
}
