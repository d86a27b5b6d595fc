/*
 * Gson-mapped invoice payload whose properties follow the JSON keys in their SerializedName
 * annotations, nesting seller and buyer parties, line items, optional payments and an optional
 * correction block; only invoiceNumber, seller, buyer and items lack defaults.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Defaults such as "VAT" and "PLN" come from the Kotlin constructor, so when Gson builds an
 * instance without calling it, absent keys stay null even for non-null types.
 */
data class KsefInvoiceData(
    @SerializedName("invoiceType") val invoiceType: String? = "VAT",
    @SerializedName("correction") val correction: KsefCorrectionData? = null,
    @SerializedName("invoiceNumber") val invoiceNumber: String,
    @SerializedName("issueDate") val issueDate: String? = null,
    @SerializedName("seller") val seller: KsefParty,
    @SerializedName("buyer") val buyer: KsefParty,
    @SerializedName("items") val items: List<KsefInvoiceItem>,
    @SerializedName("currency") val currency: String = "PLN",
    @SerializedName("paymentMethod") val paymentMethod: String? = null,
    @SerializedName("payments") val payments: List<KsefPayment>? = null,
    @SerializedName("placeOfIssue") val placeOfIssue: String? = null,
    @SerializedName("supplyDate") val supplyDate: String? = null,
    @SerializedName("userTAG") val userTAG: String? = null
)
