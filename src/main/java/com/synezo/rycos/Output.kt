/*
 * Gson-mapped output options; print defaults to true, while email, escpos and pdf default to null.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Output(
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("escpos")
    var escpos: Boolean? = null,
    @SerializedName("pdf")
    var pdf: Boolean? = null,
    @SerializedName("print")
    var print: Boolean = true
)
