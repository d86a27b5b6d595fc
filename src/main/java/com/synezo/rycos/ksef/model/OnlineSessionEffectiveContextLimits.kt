/*
 * Serializable record of three integer limits: invoice size, invoice size with attachments, and
 * invoice count.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class OnlineSessionEffectiveContextLimits(
    val maxInvoiceSizeInMB: Int,
    val maxInvoiceWithAttachmentSizeInMB: Int,
    val maxInvoices: Int,
)
