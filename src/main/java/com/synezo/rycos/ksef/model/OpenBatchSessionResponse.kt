/*
 * Serializable batch-session reply: reference number plus the part upload requests.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class OpenBatchSessionResponse(
    val referenceNumber: String,
    val partUploadRequests: List<PartUploadRequest>,
)
