/*
 * Turns an uncaught exception in a coroutine whose context holds this element into a dismiss
 * failure callback on the supplied listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.DismissFailure
import io.weldaria.sdk.utils.listeners.DismissListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class DismissExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: DismissListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception's toString text, its class name plus any message, is carried inside the
        // failure so the listener can see the cause.
        listener.onDismissFailure(
            DismissFailure.GeneralFailure(exception.toString())
        )
    }
}
