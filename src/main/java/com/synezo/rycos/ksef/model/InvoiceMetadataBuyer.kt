/*
 * Serializable buyer record with a required identifier and a name that defaults to null when
 * absent.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceMetadataBuyer(
    val identifier: InvoiceMetadataBuyerIdentifier,
    val name: String? = null,
)
