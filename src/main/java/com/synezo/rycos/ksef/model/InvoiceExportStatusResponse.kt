package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Invoice export status response.
 */
@Serializable
data class InvoiceExportStatusResponse(
    val status: StatusInfo,
    @Contextual
    val completedDate: Instant? = null,
    @Contextual
    val packageExpirationDate: Instant? = null,
    val `package`: InvoicePackage? = null,
)
