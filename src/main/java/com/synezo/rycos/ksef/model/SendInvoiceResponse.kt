package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Response DTO for sending an invoice to the KSeF API.
 *
 * @property referenceNumber Reference number for the submitted invoice.
 */
@Serializable
data class SendInvoiceResponse(
    val referenceNumber: String,
)
