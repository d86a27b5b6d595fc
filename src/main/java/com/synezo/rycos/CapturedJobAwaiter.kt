/*
 * Suspends the caller until the captured print job info is completed, then returns that value.
 */
package com.synezo.rycos

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

class CapturedJobAwaiter(private val captureDeferred: CompletableDeferred<PrintJobInfo>) {
    suspend operator fun invoke(scope: CoroutineScope): PrintJobInfo {
        return captureDeferred.await()
    }
}
