/*
 * Serializable record of one session from a session query, with status, timestamps and invoice
 * counts; the Instant fields are @Contextual, so the serializers module must supply an Instant
 * serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class SessionsQueryResponseItem(
    val referenceNumber: String,
    val status: StatusInfo,
    @Contextual
    val dateCreated: Instant,
    @Contextual
    val dateUpdated: Instant,
    val totalInvoiceCount: Int,
    val successfulInvoiceCount: Int,
    val failedInvoiceCount: Int,
    @Contextual
    val validUntil: Instant? = null,
)
