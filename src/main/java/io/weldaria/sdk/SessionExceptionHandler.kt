/*
 * Reports any uncaught exception in a coroutine whose context holds this element to a
 * SessionListener as a general session failure.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.listeners.SessionListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class SessionExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: SessionListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // SessionFailure.GeneralFailure is a fixed value, so the listener cannot tell one cause
        // from another.
        listener.onSessionFailed(
            SessionFailure.GeneralFailure
        )
    }
}
