/*
 * Serializable identifier made of a kind, resolved through a contextual serializer at runtime, and
 * its string value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonIdentifier(
    @SerialName("type") @Contextual val type: PersonIdentifierType,
    @SerialName("value") val value: String,
)
