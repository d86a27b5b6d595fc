package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Uprawnienie osobiste.
 */
@Serializable
data class PersonalPermission(
    val id: String,
    @Contextual
    val permissionScope: PersonalPermissionScope,
    val description: String,
    @Contextual
    val permissionState: PermissionState,
    @Contextual
    val startDate: Instant,
    val canDelegate: Boolean,
    val contextIdentifier: PersonalPermissionsContextIdentifier? = null,
    val authorizedIdentifier: PersonalPermissionsAuthorizedIdentifier? = null,
    val targetIdentifier: PersonalPermissionsTargetIdentifier? = null,
    val subjectPersonDetails: PermissionsSubjectPersonDetails? = null,
    val subjectEntityDetails: PermissionsSubjectEntityDetails? = null,
)
