/*
 * One receipt line item mapped to JSON by Gson: name, tax code, price, quantity, item type and
 * units, each of which may be null.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class FRItem(
    @SerializedName("nameItem") var nameItem: String? = null,
    @SerializedName("ptuCode") var ptuCode: PTUCode? = null,
    @SerializedName("priceItem") var priceItem: Long? = null,
    @SerializedName("qty") var qty: Int? = null,
    @SerializedName("typeItem") var typeItem: TypeItem? = null,
    @SerializedName("units") var units: Units? = null,
)
