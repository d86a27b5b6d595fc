/*
 * Gson maps JSON keys lp, typ and dane here; each field stays null when its key is absent.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Elementy(
    @SerializedName("lp")
    var lp: Int? = null,
    @SerializedName("typ")
    var typ: Int? = null,
    @SerializedName("dane")
    var dane: DaneElementu? = null
)
