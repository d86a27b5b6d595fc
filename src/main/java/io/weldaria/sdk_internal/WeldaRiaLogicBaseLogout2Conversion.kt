package io.weldaria.sdk_internal

import android.os.Bundle

/**
 * The bundle is read by handleLogoutResponse, which decides whether onSuccess runs.
 */
private suspend  fun WeldaRiaLogicBase.logout_2 (bundle: Bundle, onSuccess: () -> Unit) {
    // The plain callback is passed where a suspend callback is expected, so the compiler wraps it
    handleLogoutResponse(bundle, onSuccess)
}
