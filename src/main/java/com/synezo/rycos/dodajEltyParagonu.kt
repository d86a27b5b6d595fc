/*
 * Gson-mapped data holder whose nullable properties are written and read under the JSON keys given
 * by @SerializedName; with Gson's default settings, properties left null are not written.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * The JSON key for poczatek keeps the Polish letter ą, so that key differs from the property name.
 */
data class dodajEltyParagonu (

        @SerializedName("pakietKlienta")
        var pakietKlienta: String? = null,

        @SerializedName("idWlasnyKlienta")
        var idWlasnyKlienta: String? = null,

        @SerializedName("początek")
        var poczatek: Poczatek? = null,

        @SerializedName("elementy")
        var elementy: Elementy? = null,

        @SerializedName("guiKasy")
        var guiKasy: Boolean? = null,

        @SerializedName("zadanieDokumentu")
        var zadanieDokumentu: ZadanieDokumenu? = null


)
