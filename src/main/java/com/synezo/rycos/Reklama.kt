/*
 * Five enum constants, each carrying an integer value from 0 to 4 in declaration order.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

internal enum class Reklama(val value: Int) {
    /**
     * Gson writes the SerializedName string, so TEKST serializes as "TEKST", not as its value 0.
     */
    @SerializedName("TEKST")
    TEKST(0),

    @SerializedName("KOD_QR")
    KOD_QR(1),

    @SerializedName("EAN8")
    EAN8(2),

    @SerializedName("EAN13")
    EAN13(3),

    @SerializedName("EAN128")
    EAN128(4)
}
