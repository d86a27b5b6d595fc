/*
 * Turns any uncaught exception in a coroutine whose context holds this element into a
 * compatibility callback on the supplied listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.CompatibilityFailure
import io.weldaria.sdk.utils.listeners.CompatibilityListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class DeviceCompatibilityExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val listener: CompatibilityListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Every exception maps to the same GeneralFailure value, so the listener never receives
        // the throwable or its message.
        listener.onDeviceIncompatible(
            CompatibilityFailure.GeneralFailure
        )
    }
}
