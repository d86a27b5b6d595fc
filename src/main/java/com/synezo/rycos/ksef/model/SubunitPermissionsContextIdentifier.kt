package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type needs its enum serializer; both fields are required.
 */
@Serializable
data class SubunitPermissionsContextIdentifier(
    @Contextual
    @SerialName("type")
    val type: SubunitPermissionsContextIdentifierType,
    @SerialName("value")
    val value: String,
)
