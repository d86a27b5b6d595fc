package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entity permission of a query result; every field is required.
 */
@Serializable
data class EntityPermissionItem(
    @SerialName("id")
    val id: String,
    @SerialName("contextIdentifier")
    val contextIdentifier: EntityPermissionsContextIdentifier,
    @Contextual
    @SerialName("permissionScope")
    val permissionScope: EntityPermissionItemScope,
    @SerialName("description")
    val description: String,
    @Contextual
    @SerialName("startDate")
    val startDate: Instant,
    @SerialName("canDelegate")
    val canDelegate: Boolean,
)
