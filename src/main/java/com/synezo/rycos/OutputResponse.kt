/*
 * Gson-mapped pair of optional escpos and pdf string results.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class OutputResponse(
    @SerializedName("escpos")
    var escpos: String? = null,
    @SerializedName("pdf")
    var pdf: String? = null
)
