/*
 * Gson payload that adds reference, amt and receiptB to idp and cb.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Only reference is mutable here; receiptB is non-null and defaults to false.
 */
data class PayloadTom (
    @SerializedName("idp")
    val idp: String? = null,

    @SerializedName("reference")
    var reference: String? = null,

    @SerializedName("amt")
    val amt: Int? = 0,

    @SerializedName("cb")
    val cb: String? = null,

    @SerializedName("receiptB")
    val receiptB: Boolean = false,
)
