/*
 * Reports any uncaught exception in a coroutine whose context holds this element to a
 * ReversalListener as a general reversal failure.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.listeners.ReversalListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ReverseExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: ReversalListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Every exception yields the same GeneralFailure value; neither the throwable nor the
        // context is used.
        listener.onReversalFailed(
            ReversalFailure.GeneralFailure
        )
    }
}
