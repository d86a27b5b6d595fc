/*
 * Recovery paths for fetching one page of reconciliations, optionally bounded by start and end
 * dates. Once their step succeeds, the install helper and the login helper both rerun
 * getReconciliationListPage with the same page, size and dates. getReconciliationListPageCallback
 * hands each reply bundle, with the two retry hooks, to handleGetReconciliationListPageResponse.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import java.time.LocalDateTime

internal suspend fun WeldaRiaLogicBase.getReconciliationListPageInstallRequiredUi(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    listener: GetReconciliationPageListener
) {
    if (install()) {
        getReconciliationListPage(page, pageSize, startDate, endDate, listener)
    } else {
        // A failed install is reported at once as NOT_INSTALLED, and no page is fetched.
        listener.onFailure(GetDataFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.getReconciliationListPageNotAuthenticatedUi(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    listener: GetReconciliationPageListener
) {
    // The dismiss UI is always allowed here. Login status problems map to InvalidStatus and login
    // errors to AuthenticationFailed.
    login(
        enableUiDismiss = true,
        onSuccess = { getReconciliationListPage(page, pageSize, startDate, endDate, listener) },
        onInvalidStatus = { listener.onFailure(GetDataFailure.InvalidStatus(it)) },
        onError = { listener.onFailure(GetDataFailure.AuthenticationFailed(it)) }
    )
}

/**
 * Main-thread step of [reconciliationPageUnsupportedVersion].
 */
internal fun reconciliationPageUnsupportedVersionMain(listener: GetReconciliationPageListener) {
    listener.onFailure(
        GetDataFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION))
    )
}

internal fun getReconciliationListPageCallback(
    listener: GetReconciliationPageListener,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit
): suspend (Bundle) -> Unit = { bundle ->
    handleGetReconciliationListPageResponse(listener, bundle, onNotAuthenticated, onInstallRequired)
}
