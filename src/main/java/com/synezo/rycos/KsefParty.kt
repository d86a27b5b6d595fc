package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Seller or Buyer information within a KSeF invoice
 */
data class KsefParty(
    @SerializedName("nip")
    val nip: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("address")
    val address: KsefAddress,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("phone")
    val phone: String? = null,

    @SerializedName("bankAccount")
    val bankAccount: String? = null
)
