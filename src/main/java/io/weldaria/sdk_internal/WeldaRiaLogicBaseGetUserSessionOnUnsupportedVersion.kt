/*
 * Reports an unsupported SDK version to a session-check listener as an InvalidStatus failure
 * listing only UNSUPPORTED_SDK_VERSION.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend  fun WeldaRiaLogicBase.getUserSession_onUnsupportedVersion(listener: CheckSessionListener) {
    // The failure callback always runs on the main dispatcher, regardless of the caller's context.
    withContext(Dispatchers.Main) {
        listener.onSessionFailed(SessionFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)))
    }
}
