/*
 * Turns an uncaught exception in a coroutine whose context holds this element into a cancel
 * failure callback on the supplied listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.listeners.CancelListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class RequestCancelExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: CancelListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception's toString text, its class name plus any message, is placed in the failure
        // so the listener can show or log the cause.
        listener.onCancelFailure(
            CancelFailure.GeneralFailure(exception.toString())
        )
    }
}
