/*
 * Reports an unsupported SDK version to a transaction-page listener as an InvalidStatus failure
 * listing only UNSUPPORTED_SDK_VERSION.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend  fun WeldaRiaLogicBase.getTransactionsList_onUnsupportedVersion(listener: GetTransactionPageListener) {
    // The listener is called on the main dispatcher, whatever context the caller runs on.
    withContext(Dispatchers.Main) {
        listener.onFailure(GetDataFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)))
    }
}
