/*
 * Holds serializable session invoice statuses plus an optional continuation token.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Missing continuationToken decodes as null because of its default.
 */
@Serializable
data class SessionInvoicesResponse(
    val invoices: List<SessionInvoiceStatusResponse>,
    val continuationToken: String? = null
)
