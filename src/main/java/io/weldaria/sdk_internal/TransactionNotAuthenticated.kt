/*
 * Handles the not-authenticated case of a transaction lookup by giving login three callbacks:
 * repeat the lookup with its original arguments, report a status failure, or report an
 * authentication failure.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetTransactionListener

internal suspend fun WeldaRiaLogicBase.transactionNotAuthenticated(
    transactionUuid: String,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetTransactionListener
) {
    // Log in, then retry the lookup once the session is ready
    login(
        30L,
        true,
        {
            getTransactionByUuid(
                transactionUuid,
                enableReceiptUi,
                finishTimeOut,
                listener
            )
        },
        {
            // The value login passes here is wrapped unchanged as the InvalidStatus errors.
            listener.onFailure(
                GetDataFailure.InvalidStatus(it)
            )
        },
        {
            listener.onFailure(
                GetDataFailure.AuthenticationFailed(it)
            )
        }
    )
}
