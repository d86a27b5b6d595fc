/*
 * Handles the install-required case of a transaction lookup by installing first, then repeating
 * the lookup with unchanged arguments.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetTransactionListener

internal suspend fun WeldaRiaLogicBase.transactionInstallRequired(
    transactionUuid: String,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetTransactionListener
) {
    // Only a successful install leads to a retry; otherwise the listener gets a NOT_INSTALLED
    // failure.
    if (install()) {
        getTransactionByUuid(
            transactionUuid,
            enableReceiptUi,
            finishTimeOut,
            listener
        )
    } else {
        listener.onFailure(
            GetDataFailure.InvalidStatus(
                listOf(StatusCheckError.NOT_INSTALLED)
            )
        )
    }
}
