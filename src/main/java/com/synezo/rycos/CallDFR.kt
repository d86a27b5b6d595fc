/*
 * Gson-mapped request pairing an AuthVCR value with a createDFR flag.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class CallDFR(
    @SerializedName("authVCR") var authVCR: AuthVCR?,
    @SerializedName("createDFR") var createDFR: Boolean?
)
