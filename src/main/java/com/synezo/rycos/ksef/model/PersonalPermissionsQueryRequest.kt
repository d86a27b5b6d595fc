package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/** Filter for querying personal permissions. */
@Serializable
data class PersonalPermissionsQueryRequest(
    val contextIdentifier: PersonalPermissionsContextIdentifier? = null,
    val targetIdentifier: PersonalPermissionsTargetIdentifier? = null,
    val permissionTypes: List<@Contextual PersonalPermissionType>? = null,
    @Contextual val permissionState: PermissionState? = null,
)
