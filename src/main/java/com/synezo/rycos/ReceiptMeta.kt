/*
 * Carries optional receipt details as one immutable value, with every field nullable.
 */
package com.synezo.rycos

/**
 * Every field defaults to null except currency, which is "PLN" unless given.
 */
data class ReceiptMeta(
    val receiptNumber: String? = null,
    val jpkId: String? = null,
    val grossAmount: Long? = null,
    val currency: String? = "PLN",
    val customerNip: String? = null,
    val externalRef: String? = null,
    val cashRegisterId: String? = null,
    val issuerNip: String? = null,
    val receiptDate: String? = null,
    val printJobId: String? = null,
)
