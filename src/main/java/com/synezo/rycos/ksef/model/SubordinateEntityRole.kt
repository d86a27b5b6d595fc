/*
 * Serializable record tying a subordinate entity identifier to a role type, description and start
 * instant; role and startDate take serializers from the serializers module at runtime.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class SubordinateEntityRole(
    val subordinateEntityIdentifier: SubordinateRoleSubordinateEntityIdentifier,
    @Contextual
    val role: SubordinateEntityRoleType,
    val description: String,
    @Contextual
    val startDate: Instant,
)
