/*
 * Holds one JSON message read and written through Gson, with each property bound to its JSON key
 * by @SerializedName, including the key leaveReceiptOpen? with its trailing question mark. Nested
 * position, summary and payment lists and the two string maps are carried as they are, and every
 * property is a var so callers can fill the object in after building it.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson uses. JSON
 * keys that are absent therefore keep their defaults: the three disable flags stay true and
 * receiptPrint stays false. Gson's default settings leave null properties out when serializing.
 */
data class WkfPayload(
    @SerializedName("leaveReceiptOpen?") var leaveReceiptOpen: Boolean? = null,
    @SerializedName("transactionNumberPOS") var transactionNumberPOS: String? = null,
    @SerializedName("transactionEndDatePOS") var transactionEndDatePOS: String? = null,
    @SerializedName("transactionEndTimePOS") var transactionEndTimePOS: String? = null,

    @SerializedName("transactionNumber") var transactionNumber: String? = null,
    @SerializedName("transactionEndDateTime") var transactionEndDateTime: String? = null,
    @SerializedName("status") var status: String? = null,

    @SerializedName("receiptUrl") var receiptUrl: String? = null,
    @SerializedName("receiptType") var receiptType: String? = null,
    @SerializedName("recipient") var recipient: String? = null,

    @SerializedName("disableReceiptPdfResponse") var disableReceiptPdfResponse: Boolean = true,
    @SerializedName("disableReceiptEsc58Response") var disableReceiptEsc58Response: Boolean = true,
    @SerializedName("disableReceiptEsc80Response") var disableReceiptEsc80Response: Boolean = true,

    @SerializedName("codePage") var codePage: String? = null,
    @SerializedName("receiptPrint") var receiptPrint: Boolean = false,
    @SerializedName("logoImage") var logoImage: String? = null,
    @SerializedName("customerNip") var customerNip: String? = null,
    @SerializedName("valueGrossCheck") var valueGrossCheck: Long? = null,

    @SerializedName("transactionPositions") var transactionPositions: List<PosPosition>? = null,
    @SerializedName("transactionSummary") var transactionSummary: List<TransactionSum>? = null,
    @SerializedName("paymentMethods") var paymentMethods: List<PaymentMethod>? = null,
    @SerializedName("nonFiscalDescription") var nonFiscalDescription: String? = null,
    @SerializedName("imagePdf") var imagePdf: String? = null,
    @SerializedName("esc58") var esc58: Map<String, String>? = null,
    @SerializedName("esc80") var esc80: Map<String, String>? = null
)
