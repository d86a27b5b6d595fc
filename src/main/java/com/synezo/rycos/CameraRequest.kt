/*
 * Pairs a prompt with the deferred that receives its text result.
 */
package com.synezo.rycos

import kotlinx.coroutines.CompletableDeferred

data class CameraRequest(val prompt: String, val resultDeferred: CompletableDeferred<String>)
