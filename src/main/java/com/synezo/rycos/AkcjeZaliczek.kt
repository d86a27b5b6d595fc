/*
 * Maps advance-payment actions to integer codes, and to JSON names through Gson.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

enum class AkcjeZaliczek(
    val value: Int
) {
    @SerializedName("BRAK") BRAK(0),
    @SerializedName("PRZYJECIE") PRZYJECIE(1),
    @SerializedName("ROZLICZENIE") ROZLICZENIE(2)
}
