package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.SetupFailure

interface SetupListener {
    /** The plugin is installed and logged in. */
    fun onSetupCompleted()
    fun onSetupFailed(setupFailure: SetupFailure)
}
