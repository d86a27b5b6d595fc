package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type needs its enum serializer; both fields are required.
 */
@Serializable
data class EntityAuthorizationsAuthorizedEntityIdentifier(
    @Contextual
    @SerialName("type")
    val type: EntityAuthorizationsAuthorizedEntityIdentifierType,
    @SerialName("value")
    val value: String,
)
