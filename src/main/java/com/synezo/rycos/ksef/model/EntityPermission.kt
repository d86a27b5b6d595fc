/*
 * Serializable pairing of a permission type with an optional delegation flag that defaults to
 * null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class EntityPermission(
    @Contextual
    val type: EntityPermissionType,
    val canDelegate: Boolean? = null
)
