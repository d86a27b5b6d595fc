package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Payment App Data Model
 * Represents a payment application and its installation state
 */
data class PaymentApp(
    @SerializedName("packageName")
    val packageName: String,
    
    @SerializedName("version")
    val version: String,
    
    @SerializedName("isInstalled")
    val isInstalled: Boolean,
    
    @SerializedName("worldline_tid")
    val worldlineTid: String? = null
)
