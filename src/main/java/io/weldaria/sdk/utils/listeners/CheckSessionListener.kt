package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.utils.enums.SessionFailure

interface CheckSessionListener {
    /** Someone is logged in to the plugin. */
    fun getSessionInfo(sessionInfo: SessionInfo)

    /** The plugin is in use by another app, named in the message. */
    fun onSessionBusy(message: String)
    fun onSessionFree()
    fun onSessionFailed(failure: SessionFailure)
}
