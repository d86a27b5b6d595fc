/*
 * Holds the outcome of an invoice submission as an object mapped to and from JSON by Gson. Each
 * @SerializedName pins the JSON key, so renaming a property does not change the wire format.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable and has a default (false flags, null strings). Because of this, Kotlin
 * emits a no-argument constructor, absent JSON keys keep those defaults, and callers can fill
 * fields in step by step.
 */
data class KsefInvoiceResponse(
    @SerializedName("submitted") var submitted: Boolean = false,
    @SerializedName("success") var success: Boolean = false,
    @SerializedName("referenceNumber") var referenceNumber: String? = null,
    @SerializedName("sessionReferenceNumber") var sessionReferenceNumber: String? = null,
    @SerializedName("ksefNumber") var ksefNumber: String? = null,
    @SerializedName("invoiceXml") var invoiceXml: String? = null,
    @SerializedName("upoXml") var upoXml: String? = null,
    @SerializedName("upoReferenceNumber") var upoReferenceNumber: String? = null,
    @SerializedName("qrVerificationUrl") var qrVerificationUrl: String? = null,
    @SerializedName("timestamp") var timestamp: String? = null,
    @SerializedName("error") var error: String? = null,
    @SerializedName("errorDetails") var errorDetails: String? = null
)
