/*
 * Serializable status record with a numeric code, a description, and optional details and
 * extensions.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceStatusInfo(
    val code: Int,
    val description: String,
    val details: List<String>? = null,
    val extensions: Map<String, String?>? = null,
)
