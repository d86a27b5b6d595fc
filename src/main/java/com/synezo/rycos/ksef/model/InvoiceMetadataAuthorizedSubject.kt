/*
 * Serializable record holding a subject's nip, integer role and an optional name that defaults to
 * null when absent.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceMetadataAuthorizedSubject(
    val nip: String,
    val role: Int,
    val name: String? = null,
)
