/*
 * Holds a transaction outcome read from JSON through Gson: a required status plus optional reason,
 * error code and message, raw result JSON, and merchant and customer receipts as lists of lines.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class CalderexResult(
    @SerializedName("status") val status: String,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("errorCode") val errorCode: String? = null,
    @SerializedName("errorMessage") val errorMessage: String? = null,
    @SerializedName("resultJson") val resultJson: String? = null,
    @SerializedName("merchantReceipt") val merchantReceipt: List<String>? = null,
    @SerializedName("customerReceipt") val customerReceipt: List<String>? = null
)
