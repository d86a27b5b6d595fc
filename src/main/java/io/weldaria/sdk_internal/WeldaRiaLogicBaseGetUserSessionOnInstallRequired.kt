/*
 * When a session check finds the SDK not installed, this tries to install it and, if that
 * succeeds, reruns the session check with the same listener.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.CheckSessionListener

internal suspend  fun WeldaRiaLogicBase.getUserSession_onInstallRequired(listener: CheckSessionListener) {
    val didInstall = install()

    if (didInstall) {
        getUserSession(listener)
    } else {
        // If the install fails, NOT_INSTALLED is reported here with no dispatcher switch.
        listener.onSessionFailed(
            SessionFailure.InvalidStatus(
                listOf(StatusCheckError.NOT_INSTALLED)
            )
        )
    }
}
