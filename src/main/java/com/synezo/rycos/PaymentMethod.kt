package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * JSON keys are fixed by SerializedName, so renaming a property keeps the wire format. Only
 * description and paymentNumber may be omitted.
 */
data class PaymentMethod(
        /**Custom payment method name.*/
        @SerializedName("paymentMethod")
        var paymentMethod: String,
        /**Payment value.*/
        @SerializedName("paymentValue")
        var paymentValue: Long,
        /**Currency ISO code.*/
        @SerializedName("currencyIso")
        var currencyIso: String,
        /**Payment method description.*/
        @SerializedName("description")
        var description: String? = null,
        /**Payment reference number.*/
        @SerializedName("paymentNumber")
        var paymentNumber: String? = null
)
