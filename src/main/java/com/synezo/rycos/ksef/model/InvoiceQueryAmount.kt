/*
 * Serializes an amount filter under JSON keys type, from and to, with either bound optional; type
 * needs a serializer registered at runtime.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceQueryAmount(
    @SerialName("type")
    @Contextual
    val type: AmountType,
    @SerialName("from")
    val from: Double? = null,
    @SerialName("to")
    val to: Double? = null
)
