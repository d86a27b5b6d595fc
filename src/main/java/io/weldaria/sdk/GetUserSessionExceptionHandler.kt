/*
 * Reports any uncaught exception in a coroutine whose context holds this element to a
 * CheckSessionListener as a general session failure.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class GetUserSessionExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val listener: CheckSessionListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // SessionFailure.GeneralFailure is an object reference, so the same instance reaches the
        // listener for every exception.
        listener.onSessionFailed(
            SessionFailure.GeneralFailure
        )
    }
}
