/*
 * Holds the JSON result of checking a KSeF token, read through Gson by the SerializedName keys;
 * only valid must be present.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay raw strings for callers to parse, and every field except valid and
 * hasInvoiceWritePermission may be null.
 */
data class KsefTokenCheckResponse(
    @SerializedName("valid") val valid: Boolean,
    @SerializedName("referenceNumber") val referenceNumber: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("creationTimestamp") val creationTimestamp: String? = null,
    @SerializedName("expirationTimestamp") val expirationTimestamp: String? = null,
    @SerializedName("authorisedNip") val authorisedNip: String? = null,
    @SerializedName("requestedPermissions") val requestedPermissions: List<String>? = null,
    @SerializedName("hasInvoiceWritePermission") val hasInvoiceWritePermission: Boolean = false,
    @SerializedName("error") val error: String? = null
)
