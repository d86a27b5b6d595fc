/*
 * Reports an unsupported SDK version for a transaction lookup by failing the listener with a
 * single UNSUPPORTED_SDK_VERSION status error, without any retry.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetTransactionListener

internal suspend fun transactionUnsupportedVersion(
    listener: GetTransactionListener
) {
    listener.onFailure(
        GetDataFailure.InvalidStatus(
            listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)
        )
    )
}
