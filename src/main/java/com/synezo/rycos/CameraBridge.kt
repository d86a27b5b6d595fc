/*
 * Queues camera analysis prompts for a collector and returns the text that collector supplies.
 */
package com.synezo.rycos

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

object CameraBridge {
    private val _requests = Channel<CameraRequest>(Channel.BUFFERED)
    /**
     * receiveAsFlow delivers each request to only one collector.
     */
    val requests: Flow<CameraRequest> = _requests.receiveAsFlow()

    /**
     * Suspends until someone completes the deferred, waiting indefinitely otherwise.
     */
    suspend fun requestPhotoAnalysis(prompt: String): String {
        val deferred = CompletableDeferred<String>()
        _requests.send(CameraRequest(prompt, deferred))
        return deferred.await()
    }
}
