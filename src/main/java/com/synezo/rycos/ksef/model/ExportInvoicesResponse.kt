/*
 * Serializable holder for one required reference number string; decoding fails without it.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class ExportInvoicesResponse(
    val referenceNumber: String,
)
