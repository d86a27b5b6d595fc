package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * The WPI_REQUEST sent to the Worldline Tap-on-Mobile app (PayBridgeActivity, LinkActivity).
 * The amount is in minor units. receiptFormat holds one entry, which callers overwrite with
 * "JSON" or "". Gson leaves null fields out of the JSON.
 */
data class TOMRequest(
    @SerializedName("currency")
    var currency: String = "PLN",
    @SerializedName("requestedAmount")
    var requestedAmount: Int = 0,
    @SerializedName("reference")
    var reference: String? = null,
    @SerializedName("paymentSolutionReference")
    var paymentSolutionReference: String? = null,
    @SerializedName("receiptFormat")
    var receiptFormat: MutableList<String>? = mutableListOf("")
)
