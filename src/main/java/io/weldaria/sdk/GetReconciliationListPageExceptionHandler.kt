/*
 * Maps any uncaught exception in a coroutine whose context holds this element to
 * GetDataFailure.GeneralFailure on a page listener.
 */
package io.weldaria.sdk

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class GetReconciliationListPageExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val listener: GetReconciliationPageListener,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The throwable is dropped, so every cause, from network to parsing, looks the same to the
        // listener.
        listener.onFailure(
            GetDataFailure.GeneralFailure
        )
    }
}
