/*
 * Returns a suspend lambda which, once invoked, reports an unsupported SDK version to a
 * SessionListener as a session failure.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.SessionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Unsupported SDK version failure for [WeldaRiaLogicBase.paymentSession].
 */
internal inline fun WeldaRiaLogicBase.paymentSessionUnsupportedVersion(
    listener: SessionListener,
) = suspend {
    // Switches to Dispatchers.Main so that onSessionFailed runs on the main thread, whichever
    // dispatcher invokes the lambda.
    withContext(Dispatchers.Main) {
        listener.onSessionFailed(
            SessionFailure.InvalidStatus(
                status = listOf(
                    StatusCheckError.UNSUPPORTED_SDK_VERSION,
                )
            )
        )
    }
}
