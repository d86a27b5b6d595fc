/*
 * Gson maps this response's JSON keys to nullable fields, and each field stays null when its key
 * is absent.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class GetFiscalFindResponse(
    @SerializedName("detailsFR")
    var detailsFR: InfoFR? = null,
    @SerializedName("idVCR")
    var idVCR: String? = null,
    @SerializedName("result")
    var result: Result? = null
)
