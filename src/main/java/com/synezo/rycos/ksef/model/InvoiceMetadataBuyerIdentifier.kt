/*
 * Buyer identifier whose type needs a contextual serializer registered in the serializers module,
 * and whose value defaults to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceMetadataBuyerIdentifier(
    @Contextual val type: BuyerIdentifierType,
    val value: String? = null,
)
