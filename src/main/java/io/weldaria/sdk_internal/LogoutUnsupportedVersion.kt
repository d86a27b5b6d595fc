/*
 * Returns a suspend callback that reports GeneralFailure for an unsupported version, switching to
 * Dispatchers.Main so the logout listener runs on the main thread.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.listeners.LogoutListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun logoutUnsupportedVersion(listener: LogoutListener): suspend () -> Unit = {
    withContext(Dispatchers.Main) {
        listener.onLogoutFailed(failure = LogoutFailure.GeneralFailure)
    }
}
