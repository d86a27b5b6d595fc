package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Type needs its enum serializer; value may be absent.
 */
@Serializable
data class InvoiceMetadataThirdSubjectIdentifier(
    @Contextual
    @SerialName("type")
    val type: ThirdSubjectIdentifierType,
    @SerialName("value")
    val value: String? = null,
)
