/*
 * Reports a failed reconcile status check. It passes the given StatusCheckError list to the
 * listener, wrapped as InvalidStatus, without filtering; an empty list is forwarded as it is.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.ReconcileListener

internal class ReconcileStatusFailedHandler(
    private val listener: ReconcileListener,
) {
    suspend operator fun invoke(status: List<StatusCheckError>) {
        listener.onReconcileFailed(
            ReconcileFailure.InvalidStatus(
                reasons = status,
            ),
        )
    }
}
