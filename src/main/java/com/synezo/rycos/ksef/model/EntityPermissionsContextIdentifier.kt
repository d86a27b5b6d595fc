/*
 * Serializable pair of a context identifier's kind and its text value; the kind uses @Contextual,
 * so its serializer comes from the serializers module at runtime.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntityPermissionsContextIdentifier(
    @Contextual
    @SerialName("type")
    val type: EntityPermissionsContextIdentifierType,
    @SerialName("value")
    val value: String,
)
