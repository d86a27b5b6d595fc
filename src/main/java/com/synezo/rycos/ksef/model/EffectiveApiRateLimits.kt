/*
 * Groups twelve EffectiveApiRateLimitValues entries, one per named API area, into one immutable
 * serializable record.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, decoding fails unless all twelve properties are present, because
 * none of them has a default value.
 */
@Serializable
data class EffectiveApiRateLimits(
    val onlineSession: EffectiveApiRateLimitValues,
    val batchSession: EffectiveApiRateLimitValues,
    val invoiceSend: EffectiveApiRateLimitValues,
    val invoiceStatus: EffectiveApiRateLimitValues,
    val sessionList: EffectiveApiRateLimitValues,
    val sessionInvoiceList: EffectiveApiRateLimitValues,
    val sessionMisc: EffectiveApiRateLimitValues,
    val invoiceMetadata: EffectiveApiRateLimitValues,
    val invoiceExport: EffectiveApiRateLimitValues,
    val invoiceExportStatus: EffectiveApiRateLimitValues,
    val invoiceDownload: EffectiveApiRateLimitValues,
    val other: EffectiveApiRateLimitValues,
)
