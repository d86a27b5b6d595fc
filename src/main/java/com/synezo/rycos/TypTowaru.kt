/*
 * Goods types with codes 0 to 2. JSON carries the constant names, not the codes.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

enum class TypTowaru(var value: Int) {
    @SerializedName("TAXI")
    TAXI(0),

    @SerializedName("OGOLNY")
    OGOLNY(1),

    @SerializedName("TYLKO_OPAK")
    TYLKO_OPAK(2)
}
