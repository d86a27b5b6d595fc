/*
 * Maps JSON keys containing non-ASCII letters onto ASCII property names through SerializedName.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * format is required, while both other values are optional and default to null.
 */
data class WydrukRequest constructor(
    @SerializedName("format")
    var format: Int,
    @SerializedName("szerokość")
    var szerokosc: Int? = null,
    @SerializedName("maksWysokośćObrazka")
    var maksWysokoscObrazka: Int? = null
)
