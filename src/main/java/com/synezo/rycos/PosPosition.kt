/*
 * Describes one product line, mapped to and from JSON by Gson.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class PosPosition(
    @SerializedName("productName")
    var productName: String? = null,
    @SerializedName("productPLU")
    var productPLU: String? = null,
    @SerializedName("quantity")
    var quantity: Int? = null,
    @SerializedName("unit")
    var unit: String? = null,
    @SerializedName("priceGross")
    var priceGross: Long? = null,
    @SerializedName("vatLetter")
    var vatLetter: String? = null,
    @SerializedName("returnPack")
    var returnPack: Boolean? = null
)
