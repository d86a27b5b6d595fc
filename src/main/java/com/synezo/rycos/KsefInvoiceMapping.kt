/*
 * Serializable record linking a ksef_number to its session and invoice reference numbers and nip;
 * invoice_number and invoice_xml may be null.
 */
package com.synezo.rycos

import kotlinx.serialization.Serializable

@Serializable
data class KsefInvoiceMapping(
    val ksef_number: String,
    val session_reference_number: String,
    val invoice_reference_number: String,
    val nip: String,
    val invoice_number: String? = null,
    val invoice_xml: String? = null
)
