/*
 * Describes the body of a person-permissions query, where only queryType is required and every
 * filter defaults to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PersonPermissionsQueryRequest (
    @Contextual val queryType: PersonPermissionsQueryType,
    val authorIdentifier: PersonPermissionsAuthorIdentifier? = null,
    val authorizedIdentifier: PersonPermissionsAuthorizedIdentifier? = null,
    val contextIdentifier: PersonPermissionsContextIdentifier? = null,
    val targetIdentifier: PersonPermissionsTargetIdentifier? = null,
    val permissionTypes: List<@Contextual PersonPermissionType>? = null,
    @Contextual val permissionState: PermissionState? = null
)
