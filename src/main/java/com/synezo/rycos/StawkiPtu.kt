package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Result of the Aplikasa 123 method weźStawkiPtu: the register's VAT (PTU) rates, each value in
 * hundredths of a percent (2300 = 23 %), and how many rate changes the fiscal memory still allows.
 */
data class StawkiPtu(
    @SerializedName("stawkiPtu") var stawkiPtu: List<StawkaPtu>? = null,
    @SerializedName("pozostałeZmiany") var pozostaleZmiany: Int = 0
) {
    data class StawkaPtu(
        @SerializedName("stawkaPtu") var stawkaPtu: KodPTU? = null,
        @SerializedName("wart") var wart: Long? = null
    )
}
