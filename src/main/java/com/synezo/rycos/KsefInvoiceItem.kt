/*
 * Gson-mapped invoice line item whose properties follow the JSON keys in their SerializedName
 * annotations; optional fields default to null, unit to "szt" and typeItem to "GENERAL".
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefInvoiceItem(
    @SerializedName("name") val name: String,
    @SerializedName("quantity") val quantity: Double,
    @SerializedName("unit") val unit: String = "szt",
    @SerializedName("priceItem") val priceItem: Long? = null,
    @SerializedName("ptuCode") val ptuCode: String? = null,
    @SerializedName("netPrice") var netPrice: Double = 0.0,
    @SerializedName("vatRate") var vatRate: Int = 0,
    @SerializedName("netValue") var netValue: Double = 0.0,
    @SerializedName("vatValue") var vatValue: Double = 0.0,
    @SerializedName("grossValue") var grossValue: Double = 0.0,
    @SerializedName("gtu") val gtu: String? = null,
    @SerializedName("typeItem") val typeItem: String? = "GENERAL"
)
