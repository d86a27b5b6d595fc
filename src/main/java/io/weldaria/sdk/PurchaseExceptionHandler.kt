/*
 * Turns any uncaught exception in a coroutine whose context holds this element into a purchase
 * failure callback on the supplied listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.listeners.PurchaseListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class PurchaseExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: PurchaseListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // GeneralFailure is constructed with no arguments, so a new instance is created for each
        // exception and carries no detail about its cause.
        listener.onPurchaseFailed(
            PurchaseFailure.GeneralFailure()
        )
    }
}
