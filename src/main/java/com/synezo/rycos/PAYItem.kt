/*
 * One Gson-mapped payment entry with method, amount, currency, exchange rate and description, all
 * nullable; amount and exchangeRate are whole Ints.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class PAYItem(
    @SerializedName("paymentMethod")
    var paymentMethod: PaymentType? = null,
    @SerializedName("amount")
    var amount: Int? = null,
    @SerializedName("currency")
    var currency: String? = null,
    @SerializedName("exchangeRate")
    var exchangeRate: Int? = null,
    @SerializedName("description")
    var description: String? = null
)
