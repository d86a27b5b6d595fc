package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.TransactionGetFailure
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend  fun WeldaRiaLogicBase.getTransactionsList_onUnsupportedVersion(listener: GetTransactionPageListener) {
    // The failure is delivered on the main dispatcher, so listener code can update UI directly.
    withContext(Dispatchers.Main) {
        listener.onTransactionsGetFailed(TransactionGetFailure.PluginUpdateRequired)
    }
}
