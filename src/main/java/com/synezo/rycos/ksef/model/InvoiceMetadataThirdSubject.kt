/*
 * Serializable third-subject record; identifier and integer role are required, and an omitted name
 * decodes as null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceMetadataThirdSubject(
    val identifier: InvoiceMetadataThirdSubjectIdentifier,
    val role: Int,
    val name: String? = null,
)
