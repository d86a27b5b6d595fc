package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspends the caller until the main-thread step returns; the caller then resumes on its own
 * dispatcher.
 */
internal suspend fun reconciliationPageUnsupportedVersion(
    listener: GetReconciliationPageListener
) {
    // The listener is notified on the main thread
    withContext(Dispatchers.Main) {
        reconciliationPageUnsupportedVersionMain(listener)
    }
}
