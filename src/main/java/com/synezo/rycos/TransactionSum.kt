/*
 * Holds one per-VAT-letter total, with VAT and gross amounts as nullable whole numbers.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class TransactionSum(
    @SerializedName("vatLetter") var vatLetter: String? = null,
    @SerializedName("valueVat") var valueVat: Long? = null,
    @SerializedName("valueGross") var valueGross: Long? = null
)
