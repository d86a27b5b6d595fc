/*
 * Reports a purchase blocked by an unsupported SDK version. It switches to the main dispatcher and
 * gives the listener an InvalidStatus failure whose only reason is UNSUPPORTED_SDK_VERSION.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.PurchaseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PurchaseUnsupportedVersionHandler(
    private val listener: PurchaseListener,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            listener.onPurchaseFailed(
                PurchaseFailure.InvalidStatus(
                    listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION),
                ),
            )
        }
    }
}
