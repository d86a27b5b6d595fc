/*
 * Serializable pair of a subordinate entity's identifier type and its value, read and written
 * under the JSON keys "type" and "value".
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntityPermissionsSubordinateEntityIdentifier(
    @SerialName(value = "type") @Contextual
    val type: EntityPermissionsSubordinateEntityIdentifierType,
    @SerialName(value = "value")
    val value: String,
)
