/*
 * Gson model of a receipt: a cancellation flag, identifier strings, three Long amounts and a
 * currency.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can build instances through a no-argument constructor and
 * leave absent keys null.
 */
data class FiscalReceipt(
    @SerializedName("canceled") var canceled: Boolean? = null,
    @SerializedName("numberFR") var numberFR: String? = null,
    @SerializedName("docnumberFR") var docnumberFR: String? = null,
    @SerializedName("JPKID") var JPKID: String? = null,
    @SerializedName("paymentAmount") var paymentAmount: Long? = null,
    @SerializedName("grossAmount") var grossAmount: Long? = null,
    @SerializedName("PTUAmount") var PTUAmount: Long? = null,
    @SerializedName("currency") var currency: String? = null
)
