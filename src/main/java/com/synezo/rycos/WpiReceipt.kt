/*
 * Wraps an optional FReceipt read from the JSON key formatted.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class WpiReceipt(
    @SerializedName("formatted")
    val  formatted: FReceipt? = null
)
