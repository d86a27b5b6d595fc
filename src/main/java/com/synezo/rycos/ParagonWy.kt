/*
 * Holds a Gson-parsed response whose JSON keys match the property names, with every field nullable
 * and null by default.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Because paragonTworzony is typed Any, Gson fills it with generic maps, lists, strings, Doubles
 * or booleans.
 */
data class ParagonWy(

    @SerializedName("nrUnikatKasy")
    var nrUnikatKasy: String? = null,
    @SerializedName("wystawiony")
    var wystawiony: Boolean? = null,
    @SerializedName("paragonTworzony")
    var paragonTworzony: Any? = null,
    @SerializedName("paragonWystawiony")
    var paragonWystawiony: ParagonWystawiony? = null,
    @SerializedName("wynik")
    var wynik: Int? = null,
    @SerializedName("dokument")
    var dokument: Dokument? = null

)
