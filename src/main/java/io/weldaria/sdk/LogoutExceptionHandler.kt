/*
 * Turns any uncaught exception in a coroutine whose context holds this element into a logout
 * failure callback on the supplied listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.listeners.LogoutListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class LogoutExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: LogoutListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Every exception becomes the same GeneralFailure value; the throwable is not forwarded to
        // the listener.
        listener.onLogoutFailed(
            LogoutFailure.GeneralFailure
        )
    }
}
