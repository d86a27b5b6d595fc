/*
 * Reports any uncaught exception in a coroutine whose context holds this element to a
 * GetReconcileListener as a single, fixed data failure.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetReconcileListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Passing CoroutineExceptionHandler.Key as the element key lets the coroutine machinery find this
 * object as the context's exception handler.
 */
internal class GetReconciliationByUuidExceptionHandler (
    key: CoroutineExceptionHandler.Key,
    private val listener: GetReconcileListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        listener.onFailure(
            GetDataFailure.GeneralFailure
        )
    }
}
