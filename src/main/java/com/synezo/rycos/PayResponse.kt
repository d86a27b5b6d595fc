/*
 * Holds a payment result read from or written to JSON with Gson, where each property is bound to
 * its JSON key by SerializedName. The nested formattedReceipt is mapped as an FReceipt object,
 * while receipt stays a plain string.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives a no-argument constructor, and absent keys stay
 * null, or 0 for amount; an explicit JSON null still sets amount to null.
 */
data class PayResponse(
    @SerializedName("idPay")
    var idPay: String? = null,

    @SerializedName("result")
    var result: String? = null,

    @SerializedName("errorCondition")
    var errorCondition: String? = null,

    @SerializedName("remark")
    var remark: String? = null,

    @SerializedName("reference")
    var reference: String? = null,

    @SerializedName("amount")
    var amount: Int? = 0,

    @SerializedName("currency")
    var currency: String? = null,

    @SerializedName("timestamp")
    var timestamp: String? = null,

    @SerializedName("brandName")
    var brandName: String? = null,

    @SerializedName("applicationId")
    var applicationId: String? = null,

    @SerializedName("paymentSolutionReference")
    var paymentSolutionReference: String? = null,

    @SerializedName("formattedReceipt")
    var formattedReceipt: FReceipt? = null,

    @SerializedName("receipt")
    var receipt: String? = null
)
