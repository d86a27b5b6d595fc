/*
 * Serializable role held by an entity: role type, description, start instant and an optional
 * parent identifier that is null when absent.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntityRole(
    @SerialName(value = "role") @Contextual
    val role: EntityRoleType,
    @SerialName(value = "description")
    val description: String,
    @SerialName(value = "startDate") @Contextual
    val startDate: Instant,
    @SerialName(value = "parentEntityIdentifier")
    val parentEntityIdentifier: EntityRolesParentEntityIdentifier? = null,
)
