/*
 * Gson model of a scan reply holding idp, result, error condition and scan result text.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * All four fields are nullable and default to null.
 */
data class RetScan (

  @SerializedName("idp"                   ) var idp                   : String? = null,
  @SerializedName("result"                ) var result                : String? = null,
  @SerializedName("errorCondition"        ) var errorCondition        : String? = null,
  @SerializedName("scanresult"            ) var scanresult           : String? = null
)
