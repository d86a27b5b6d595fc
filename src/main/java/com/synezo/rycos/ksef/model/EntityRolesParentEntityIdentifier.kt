/*
 * Pairs a parent entity's identifier kind with its identifier string, serialized under the names
 * type and value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntityRolesParentEntityIdentifier

(

    @SerialName(value = "type")
    @Contextual
    val type: EntityRolesParentEntityIdentifierType,

    @SerialName(value = "value")
    val value: String

)
