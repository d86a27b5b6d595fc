package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Response to a certificate enrollment request.
 */
@Serializable
data class EnrollCertificateResponse(
    val referenceNumber: String,

    @Contextual val timestamp: Instant,
)
