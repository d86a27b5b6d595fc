/*
 * Describes a payment request exchanged through Gson, with JSON keys fixed by @SerializedName.
 * Omitted fields default to 0, false or null. The reference, currency and paymentSolutionReference
 * fields stay mutable after construction.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class PayRequest(
    @SerializedName("idPay")
    val idPay: String? = null,
    @SerializedName("command")
    val command: String? = null,
    @SerializedName("reference")
    var reference: String? = null,
    @SerializedName("amount")
    val amount: Int = 0,
    @SerializedName("currency")
    var currency: String? = null,
    @SerializedName("returnReceipt")
    val returnReceipt: Boolean = false,
    @SerializedName("paymentSolutionReference")
    var paymentSolutionReference: String? = null
)
