/*
 * Holds one deserialized page of invoice metadata with the hasMore and isTruncated flags.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class QueryInvoicesMetadataResponse(
    val hasMore: Boolean,
    val isTruncated: Boolean,
    val invoices: List<InvoiceMetadata>,
    @Contextual
    val permanentStorageHwmDate: Instant? = null,
)
