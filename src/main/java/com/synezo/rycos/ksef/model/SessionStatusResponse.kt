/*
 * Holds a session's status, timestamps, UPO and invoice counts; null-defaulted fields may be
 * absent when deserializing, whereas status and both dates must be present.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class SessionStatusResponse(
    val status: StatusInfo,
    @Contextual val dateCreated: Instant,
    @Contextual val dateUpdated: Instant,
    @Contextual val validUntil: Instant? = null,
    val upo: UpoResponse? = null,
    val invoiceCount: Int? = null,
    val successfulInvoiceCount: Int? = null,
    val failedInvoiceCount: Int? = null,
)
