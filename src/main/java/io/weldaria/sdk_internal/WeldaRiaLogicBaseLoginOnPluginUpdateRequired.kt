/*
 * Handles a login that needs a plugin update by trying to install, then retrying login with the
 * same timeout, UI-dismiss flag and callbacks.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.StatusCheckError

internal suspend  fun WeldaRiaLogicBase.login_onPluginUpdateRequired(
    finishTimeOut: Long,
    enableUiDismiss: Boolean,
    onSuccess: suspend () -> Unit,
    onInvalidStatus: suspend (List<StatusCheckError>) -> Unit,
    onError: suspend (String) -> Unit
) {
    val didInstall = install()

    if (didInstall) {
        login(finishTimeOut, enableUiDismiss, onSuccess, onInvalidStatus, onError)
    } else {
        // If the install fails, only onInvalidStatus fires, with NOT_INSTALLED.
        onInvalidStatus(listOf(StatusCheckError.NOT_INSTALLED))
    }
}
