/*
 * Suspends until the shared deferred is completed, returning its PrintJobInfo or rethrowing its
 * failure.
 */
package com.synezo.rycos

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

class PrintJobCaptureAwaiter(private val captureDeferred: CompletableDeferred<PrintJobInfo>) {
    suspend operator fun invoke(scope: CoroutineScope): PrintJobInfo =
        captureDeferred.await()
}
