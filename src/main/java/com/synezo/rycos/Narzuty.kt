/*
 * Three price adjustment kinds, each with an Int code and a matching Gson serialized name.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Discount, rebate, and surcharge types.
 */
enum class Narzuty(
    val value: Int,
) {
    @SerializedName("OPUST")
    OPUST(0),

    @SerializedName("OBNIZKA")
    OBNIZKA(1),

    @SerializedName("NARZUT")
    NARZUT(2),
}
