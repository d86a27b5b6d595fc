/*
 * Recovery paths for looking up a reconciliation by UUID. Once their step succeeds, the install
 * helper and the login helper each call getReconciliationByUuid again with the same arguments.
 * Every outcome reaches the one GetReconcileListener as a GetDataFailure or as the look-up's own
 * result.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetReconcileListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun WeldaRiaLogicBase.getReconciliationByUuidInstallRequiredUi(
    reconciliationUuid: String,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetReconcileListener
) {
    if (install()) {
        getReconciliationByUuid(reconciliationUuid, enableReceiptUi, finishTimeOut, listener)
    } else {
        // A false install() result ends the request here as NOT_INSTALLED, and no look-up is
        // tried.
        listener.onFailure(GetDataFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.getReconciliationByUuidNotAuthenticatedUi(
    reconciliationUuid: String,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetReconcileListener
) {
    // Look-ups always allow the dismiss UI, as ServiceCommunication sends them.
    login(
        enableUiDismiss = true,
        onSuccess = {
            getReconciliationByUuid(reconciliationUuid, enableReceiptUi, finishTimeOut, listener)
        },
        onInvalidStatus = { listener.onFailure(GetDataFailure.InvalidStatus(it)) },
        onError = { listener.onFailure(GetDataFailure.AuthenticationFailed(it)) }
    )
}

internal suspend fun getReconciliationByUuidUnsupportedVersion(listener: GetReconcileListener) {
    // Unlike the install branch, this failure is switched to Dispatchers.Main before the listener
    // sees it.
    withContext(Dispatchers.Main) {
        listener.onFailure(
            GetDataFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION))
        )
    }
}

/**
 * The listener comes first here, unlike in the refund and reversal callbacks. The returned lambda
 * has the callback type that CommunicationActivity.send takes.
 */
internal fun getReconciliationByUuidCallback(
    listener: GetReconcileListener,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit
): suspend (Bundle) -> Unit = { bundle ->
    handleGetReconcileResponse(listener, bundle, onNotAuthenticated, onInstallRequired)
}
