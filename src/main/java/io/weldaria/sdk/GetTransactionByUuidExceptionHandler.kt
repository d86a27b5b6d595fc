/*
 * Reports any uncaught exception in a coroutine whose context holds this element to a
 * GetTransactionListener as one fixed data failure.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetTransactionListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The key is supplied by the caller, but it must be CoroutineExceptionHandler.Key for the context
 * to treat this element as its handler.
 */
internal class GetTransactionByUuidExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val listener: GetTransactionListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        listener.onFailure(
            GetDataFailure.GeneralFailure
        )
    }
}
