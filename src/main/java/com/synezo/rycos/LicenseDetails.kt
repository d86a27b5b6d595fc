/*
 * Gson-mapped license record: each property reads the snake_case JSON key named in its annotation,
 * all are nullable, and units purchased and coupon default to null.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class LicenseDetails(
    @SerializedName("tier") val tier: String?,
    @SerializedName("valid_to") val validUntil: String?,
    @SerializedName("units_purchased") val unitsPurchased: Int? = null,
    @SerializedName("coupon") val coupon: String? = null,
    @SerializedName("company_name") val companyName: String?,
    @SerializedName("company_nip") val companyNip: String?
)
