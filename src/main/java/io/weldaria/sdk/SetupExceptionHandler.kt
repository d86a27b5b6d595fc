/*
 * Turns any uncaught exception in a coroutine whose context holds this element into a setup
 * failure callback on the supplied listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.listeners.SetupListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class SetupExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: SetupListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The throwable is dropped, and every failure reaches the listener as
        // SetupFailure.GeneralFailure.
        listener.onSetupFailed(
            SetupFailure.GeneralFailure
        )
    }
}
