/*
 * Maps JSON status fields onto properties with different names; for example, the JSON key
 * isLicenced fills isConfigured.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class RycosStatus(
    @SerializedName("version") val version: String,
    @SerializedName("isLicenced") val isConfigured: Boolean,
    @SerializedName("licenceId") val licenseTier: String,
    @SerializedName("licenceValidTo") val licenseValidUntil: String
)
