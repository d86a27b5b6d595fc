package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.listeners.SetupListener

/**
 * Second step of [WeldaRiaLogicBase.setup], once the plugin is installed: logs in through the
 * plugin and reports the outcome.
 */
internal suspend fun WeldaRiaLogicBase.setupAuthenticatedUi(
    enableUiDismiss: Boolean,
    setupListener: SetupListener
) {
    login(
        enableUiDismiss = enableUiDismiss,
        onSuccess = { setupListener.onSetupCompleted() },
        onInvalidStatus = { setupListener.onSetupFailed(SetupFailure.InvalidStatus(it)) },
        onError = { setupListener.onSetupFailed(SetupFailure.AuthenticationFailed(it)) }
    )
}
