/*
 * Serializes a buyer identifier filter under JSON keys type and optional value; type's serializer
 * must be registered at runtime.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceQueryBuyerIdentifier(
    @SerialName("type")
    @Contextual
    val type: BuyerIdentifierType,
    @SerialName("value")
    val value: String? = null
)
