/*
 * Serializable pair of an identifier kind and its string value; the kind needs a contextual
 * serializer registered in the format's module.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonPermissionsContextIdentifier(
    @Contextual @SerialName("type") val type: PersonPermissionsContextIdentifierType,
    @SerialName("value") val value: String,
)
