package io.weldaria.sdk.data.models

import kotlinx.serialization.Serializable

/**
 * One row of a transaction list page; the full receipts come from getTransactionByUuid.
 */
@Serializable
data class TransactionBanner(
    val transaction_uuid: String,
    val start_date: String,
    val start_time: String,
    val transaction_type: NameField<String>,
    val amount_authorized: LabelField<String>,
    val currency: LocalizationField,
    val status_message: LocalizationField,
    val is_approved: Boolean,
    val is_reconciled: Boolean,
    val customer_reference_number: String? = null
)
