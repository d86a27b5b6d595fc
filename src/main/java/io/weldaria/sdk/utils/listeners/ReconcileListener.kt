/*
 * Reports a reconciliation run: a possibly null receipt when it finishes, else a ReconcileFailure.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.utils.enums.ReconcileFailure

interface ReconcileListener {
    fun onReconcileFinished(reconciliationReceipt: ReconciliationReceipt?)
    fun onReconcileFailed(reconcileFailure: ReconcileFailure)
}
