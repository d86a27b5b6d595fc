/*
 * Holds one person-permission record for kotlinx.serialization, with the authorized and author
 * identifiers, scope, state, start date and delegation flag, plus optional context, target and
 * subject details.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Contextual fields need serializers registered in the Json instance's serializers module, or
 * encoding fails; the nullable fields default to null, so input may omit them.
 */
@Serializable
data class PersonPermission(
    val id: String,
    val authorizedIdentifier: PersonPermissionsAuthorizedIdentifier,
    val authorIdentifier: PersonPermissionsAuthorIdentifier,
    @Contextual val permissionScope: PersonPermissionScope,
    val description: String,
    @Contextual val permissionState: PermissionState,
    @Contextual val startDate: Instant,
    val canDelegate: Boolean,
    val contextIdentifier: PersonPermissionsContextIdentifier? = null,
    val targetIdentifier: PersonPermissionsTargetIdentifier? = null,
    val subjectPersonDetails: PermissionsSubjectPersonDetails? = null,
    val subjectEntityDetails: PermissionsSubjectEntityDetails? = null,
)
