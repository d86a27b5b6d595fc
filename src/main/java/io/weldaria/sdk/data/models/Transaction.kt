package io.weldaria.sdk.data.models

import kotlinx.serialization.Serializable

/**
 * The payment made for a session, with its receipts.
 */
@Serializable
data class Transaction(
    val id: String,
    val status: String,
    val amount: String,
    val receipts: List<TransactionReceipt> = emptyList()
)
