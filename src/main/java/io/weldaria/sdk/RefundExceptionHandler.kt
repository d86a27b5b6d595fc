/*
 * Turns any uncaught exception in a coroutine whose context holds this element into a refund
 * failure callback on the supplied listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.listeners.RefundListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class RefundExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: RefundListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
	override fun handleException(context: CoroutineContext, exception: Throwable) {
		// A new argument-less GeneralFailure is built for each exception, so the throwable's
		// details are lost.
		listener.onRefundFailed(
			RefundFailure.GeneralFailure()
		)
	}
}
