package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.PurchaseListener

/**
 * Constructs the handler that passes the [Bundle] returned after a purchase request
 * to [handlePurchaseResponse], together with the authentication and install callbacks
 * and the [PurchaseListener].
 */
internal fun WeldaRiaLogicBase.purchaseResponseHandler(
    onNotAuthenticated: suspend () -> Unit,
    onInstall: suspend () -> Unit,
    listener: PurchaseListener,
): suspend (Bundle) -> Unit = { bundle: Bundle ->
    handlePurchaseResponse(bundle, onNotAuthenticated, onInstall, listener)
}
