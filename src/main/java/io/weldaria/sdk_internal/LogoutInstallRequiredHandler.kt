/*
 * Builds the coroutine block run when logout finds the service not installed: it installs first,
 * then retries logout, or reports NotInstalled if installation fails.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.listeners.LogoutListener
import kotlinx.coroutines.CoroutineScope

internal fun logoutInstallRequiredHandler(base: WeldaRiaLogicBase, enableUiDismiss: Boolean, listener: LogoutListener): suspend CoroutineScope.() -> Unit = {
    val installSuccess = base.install()

    if (installSuccess) {
        base.logout(enableUiDismiss, listener)
    } else {
        listener.onLogoutFailed(LogoutFailure.NotInstalled)
    }
}
