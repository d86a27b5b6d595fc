/*
 * Reports any uncaught exception in a coroutine whose context holds this element to a
 * ReconcileListener as a general reconcile failure.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.listeners.ReconcileListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ReconcileExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val listener: ReconcileListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // All causes collapse into one fixed value; the exception itself is not passed to the
        // listener.
        listener.onReconcileFailed(
            ReconcileFailure.GeneralFailure
        )
    }
}
