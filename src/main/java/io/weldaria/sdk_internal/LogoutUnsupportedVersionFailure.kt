/*
 * Returns a CoroutineScope-receiver callback that reports GeneralFailure for an unsupported
 * version; unlike logoutUnsupportedVersion, it calls the listener in whatever context runs it.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.listeners.LogoutListener
import kotlinx.coroutines.CoroutineScope

internal fun logoutUnsupportedVersionFailure(listener: LogoutListener): suspend CoroutineScope.() -> Unit = {
    listener.onLogoutFailed(failure = LogoutFailure.GeneralFailure)
}
