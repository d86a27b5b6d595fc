package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes these constants by their names, not by the integer value 0, 1 or 2.
 */
enum class FormatDokumentu(val value: Int) {
    @SerializedName("NIE_ZWRACAJ")
    NIE_ZWRACAJ(0),

    @SerializedName("ZWROC_PRZEZ_API")
    ZWROC_PRZEZ_API(1),

    @SerializedName("ZWROC_PRZEZ_URI")
    ZWROC_PRZEZ_URI(2)
}
