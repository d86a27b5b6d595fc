/*
 * Adapts handleLogoutResponse into a Bundle-receiver lambda, passing the received bundle,
 * onSuccess and listener through.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.LogoutListener

internal fun logoutResponseHandler(onSuccess: () -> Unit, listener: LogoutListener): suspend Bundle.() -> Unit = {
    handleLogoutResponse(onSuccess, this, listener)
}
