/*
 * Turns a reconcile response bundle into a callable object: each invoke passes the bundle, both
 * recovery callbacks and the listener unchanged to handleReconcileResponse.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.ReconcileListener

internal class ReconcileBundleHandler(
    private val onNotAuthenticated: suspend () -> Unit,
    private val onInstallRequired: suspend () -> Unit,
    private val listener: ReconcileListener,
) {
    suspend operator fun invoke(bundle: Bundle) {
        handleReconcileResponse(bundle, onNotAuthenticated, onInstallRequired, listener)
    }
}
