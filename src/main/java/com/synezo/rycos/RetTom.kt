/*
 * Gson model of a payment reply that carries reference, amount, brand, application id, payment
 * solution reference and receipt, plus the result, error condition, remark and timestamp.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Only amt defaults to 0 rather than null, so a missing amt reads as 0, but an explicit JSON null
 * still sets it to null.
 */
data class RetTom (

  @SerializedName("idp"                   ) var idp                   : String? = null,
  @SerializedName("reference"             ) var reference             : String? = null,
  @SerializedName("amt"                   ) var amt                   : Int?    = 0,
  @SerializedName("result"                ) var result                : String? = null,
  @SerializedName("errorCondition"        ) var errorCondition        : String? = null,
  @SerializedName("remark"                ) var remark                : String? = null,
  @SerializedName("timestamp"             ) var timestamp             : String? = null,
  @SerializedName("brandName"             ) var brandName             : String? = null,
  @SerializedName("applicationId"         ) var applicationId         : String? = null,
  @SerializedName("paymentSolutionReference" ) var paymentSolutionReference : String? = null,
  @SerializedName("receipt"               ) var receipt               : String? = null
)
