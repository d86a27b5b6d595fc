/*
 * Serializable request holding encryption settings and invoice query filters; onlyMetadata
 * defaults to false when absent.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceExportRequest(
    val encryption: EncryptionInfo,
    val filters: InvoiceQueryFilters,
    val onlyMetadata: Boolean? = false,
)
