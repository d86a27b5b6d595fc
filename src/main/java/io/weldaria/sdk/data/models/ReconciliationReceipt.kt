package io.weldaria.sdk.data.models

import kotlinx.serialization.Serializable

/**
 * The receipt of one reconciliation: its header, the totals per transaction kind and the POS and
 * host figures per card scheme.
 */
@Serializable
data class ReconciliationReceipt(
    val id: String,
    val date: String,
    val time: String,
    val merchant: Merchant,
    val tid: String,
    val system_trace_audit_number: String,
    val pos_software_version_number: String,
    val is_balanced: LabelField<Boolean>,
    val currency: LocalizationField,
    val details: ReconciliationDetails,
    val schemes: List<ReconciliationSchemes>
)
