/*
 * Recovery paths for fetching one page of transactions, filtered by optional dates, customer
 * reference number and reconciled flag. The install helper and the login helper rerun
 * getTransactionsList with all seven arguments unchanged, so a new filter must be passed through
 * both. getTransactionsListCallback passes each reply bundle and both hooks to
 * handleTransactionListPageResponse.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import java.time.LocalDateTime

internal suspend fun WeldaRiaLogicBase.getTransactionsListInstallRequiredUi(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    customerReferenceNumber: String?,
    isReconciled: Boolean?,
    listener: GetTransactionPageListener
) {
    if (install()) {
        getTransactionsList(
            page, pageSize, startDate, endDate, customerReferenceNumber, isReconciled, listener
        )
    } else {
        // A failed install is final for this request: it is reported as NOT_INSTALLED and no page
        // is fetched.
        listener.onFailure(GetDataFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.getTransactionsListNotAuthenticatedUi(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    customerReferenceNumber: String?,
    isReconciled: Boolean?,
    listener: GetTransactionPageListener
) {
    // enableUiDismiss is fixed to true here rather than taken from the caller.
    login(
        enableUiDismiss = true,
        onSuccess = {
            getTransactionsList(
                page, pageSize, startDate, endDate, customerReferenceNumber, isReconciled, listener
            )
        },
        onInvalidStatus = { listener.onFailure(GetDataFailure.InvalidStatus(it)) },
        onError = { listener.onFailure(GetDataFailure.AuthenticationFailed(it)) }
    )
}

internal fun getTransactionsListCallback(
    listener: GetTransactionPageListener,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit
): suspend (Bundle) -> Unit = { bundle ->
    handleTransactionListPageResponse(listener, bundle, onNotAuthenticated, onInstallRequired)
}
