/*
 * Serializable record of an invoice package: counts, size, parts, a truncation flag and four
 * optional dates that default to null when absent.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoicePackage(
    val invoiceCount: Long,
    @SerialName("size") val propertySize: Long,
    val parts: List<InvoicePackagePart>,
    val isTruncated: Boolean,
    @Contextual val lastIssueDate: LocalDate? = null,
    @Contextual val lastInvoicingDate: Instant? = null,
    @Contextual val lastPermanentStorageDate: Instant? = null,
    @Contextual val permanentStorageHwmDate: Instant? = null,
)
