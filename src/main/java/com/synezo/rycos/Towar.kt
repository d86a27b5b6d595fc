/*
 * Describes one item that Gson maps from JSON keys named like its properties; every field is var,
 * so a parsed item can be changed in place.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * cena is a Long, typ and jednostka are Int, and any field missing from the JSON stays null.
 */
data class Towar(
        @field: SerializedName("kod")
        var kod: String? = null,

        @field: SerializedName("nazwa")
        var nazwa: String? = null,

        @field: SerializedName("stawkaPtu")
        var stawkaPtu: String? = null,

        @field: SerializedName("typ")
        var typ: Int? = null,

        @field: SerializedName("opis")
        var opis: String? = null,

        @field: SerializedName("cena")
        var cena: Long? = null,

        @field: SerializedName("infZewn")
        var infZewn: String? = null,

        @field: SerializedName("jednostka")
        var jednostka: Int? = null,

        @field: SerializedName("waluta")
        var waluta: String? = null
)
