/*
 * Holds one app's install status parsed by Gson; appId reads packageName and codeAppId reads
 * cashRegisterId.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class VFCRStatus(
    @SerializedName("packageName")
    val appId: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("isInstalled")
    val isInstalled: Boolean,
    @SerializedName("cashRegisterId")
    val codeAppId: String? = null,
)
