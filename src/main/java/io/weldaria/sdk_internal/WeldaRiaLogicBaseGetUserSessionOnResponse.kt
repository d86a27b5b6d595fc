/*
 * Passes a session-check response bundle and its listener straight to handleCheckSessionResponse,
 * adding no logic.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.CheckSessionListener

internal suspend  fun WeldaRiaLogicBase.getUserSession_onResponse(bundle: Bundle, listener: CheckSessionListener) {
    handleCheckSessionResponse(bundle, listener)
}
