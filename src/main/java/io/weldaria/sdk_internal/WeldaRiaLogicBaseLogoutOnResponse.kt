package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.LogoutListener

/**
 * The bundle is read by handleLogoutResponse, which decides whether onSuccess runs.
 */
private suspend  fun WeldaRiaLogicBase.logout_onResponse (bundle: Bundle, onSuccess: () -> Unit, listener: LogoutListener) {
    // The plain callback is passed where a suspend callback is expected, so the compiler wraps it
    handleLogoutResponse(onSuccess, bundle, listener)
}
