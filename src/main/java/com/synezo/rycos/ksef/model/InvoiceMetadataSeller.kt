/*
 * Serializable seller record; nip is required, and an omitted name decodes as null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceMetadataSeller(
    val nip: String,
    val name: String? = null,
)
