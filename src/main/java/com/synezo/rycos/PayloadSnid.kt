/*
 * Gson payload of the same shape as PayloadScan: optional idp and cb.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class PayloadSnid (
    @SerializedName("idp")
    val idp: String? = null,

    @SerializedName("cb")
    val cb: String? = null,
)
