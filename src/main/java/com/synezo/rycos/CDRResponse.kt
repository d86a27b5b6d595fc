/*
 * Gson-mapped reply carrying a result flag, remainsDFR text and optional error details.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class CDRResponse(
    @SerializedName("result") var result: Boolean? = null,
    @SerializedName("remainsDFR") var remainsDFR: String? = null,
    @SerializedName("error") var error: ErrorDetails? = null
)
