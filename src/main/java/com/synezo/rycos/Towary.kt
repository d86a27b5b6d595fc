/*
 * Pairs one Towar with a nullable zmienialny flag, both read by Gson from JSON.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Towary(

        @field: SerializedName("towar")
        var towar: Towar? = null,

        @field: SerializedName("zmienialny")
        var zmienialny: Boolean? = null
)
