/*
 * Passes a transaction lookup's result bundle, the listener and both recovery callbacks unchanged
 * to handleGetTransactionByUuidResponse, which decides which outcome applies.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.GetTransactionListener

internal suspend fun transactionBundleResponse(
    bundle: Bundle,
    listener: GetTransactionListener,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit
) {
    handleGetTransactionByUuidResponse(
        listener,
        bundle,
        onNotAuthenticated,
        onInstallRequired
    )
}
