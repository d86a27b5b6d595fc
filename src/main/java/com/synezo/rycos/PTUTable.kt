/*
 * Holds a Gson-parsed JSON object: seven optional string values under single-letter keys plus an
 * optional error text, each left null when its key is absent.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class PTUTable(

    @SerializedName("a")
    var a: String? = null,
    @SerializedName("b")
    var b: String? = null,
    @SerializedName("c")
    var c: String? = null,
    @SerializedName("d")
    var d: String? = null,
    @SerializedName("e")
    var e: String? = null,
    @SerializedName("f")
    var f: String? = null,
    @SerializedName("g")
    var g: String? = null,


    @SerializedName("error")
    var error: String? = null

)
