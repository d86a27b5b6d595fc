/*
 * Gson-mapped holder for a transaction and receipt result; since every property has a default,
 * Kotlin generates a no-arg constructor, and keys absent from the JSON keep their defaults.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * amtgross is a Long and amtvat an Int, both defaulting to 0 rather than null, while
 * paymentMethods is a single string.
 */
data class retswkf(
    @SerializedName("idp")
    var idp: String? = null,
    @SerializedName("reference")
    var reference: String? = null,
    @SerializedName("uniqueNumber")
    var uniqueNumber: String? = null,
    @SerializedName("orgNip")
    var orgNip: String? = null,
    @SerializedName("amtgross")
    var amtgross: Long? = 0,
    @SerializedName("amtvat")
    var amtvat: Int? = 0,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("receiptUrl")
    var receiptUrl: String? = null,
    @SerializedName("transactionEndDateTime")
    var transactionEndDateTime: String? = null,
    @SerializedName("paymentMethods")
    var paymentMethods: String? = null,
    @SerializedName("transactionNumber")
    var transactionNumber: String? = null
)
