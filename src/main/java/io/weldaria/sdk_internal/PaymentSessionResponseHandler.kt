/*
 * Turns a session response bundle into a call to handleSessionResponse, together with the login
 * and install branch callbacks built by the caller.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.SessionListener

internal fun paymentSessionResponseHandler(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: SessionListener
): suspend Bundle.() -> Unit = {
    handleSessionResponse(this, onNotAuthenticated, onInstallRequired, listener)
}
