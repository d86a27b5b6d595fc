/*
 * Gson-mapped test result: an overall flag, step records, optional reference numbers, invoice XML
 * and error text.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * All fields are vars with defaults, so an empty instance can be built and filled in afterwards.
 */
data class KsefTestResponse(
    @SerializedName("success") var success: Boolean = false,
    @SerializedName("timestamp") var timestamp: String? = null,
    @SerializedName("steps") var steps: List<KsefTestStep> = mutableListOf(),
    @SerializedName("invoiceReferenceNumber") var invoiceReferenceNumber: String? = null,
    @SerializedName("sessionReferenceNumber") var sessionReferenceNumber: String? = null,
    @SerializedName("testInvoiceXml") var testInvoiceXml: String? = null,
    @SerializedName("error") var error: String? = null,
    @SerializedName("errorDetails") var errorDetails: String? = null
)
