/*
 * Models one subunit permission record for kotlinx.serialization; the scope and start date are
 * contextual, so the serializers module in use must supply their serializers.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Only the last two fields default to null, so input may omit them; the other fields must be
 * present to decode.
 */
@Serializable
data class SubunitPermission(
    val id: String,
    val authorizedIdentifier: SubunitPermissionsAuthorizedIdentifier,
    val subunitIdentifier: SubunitPermissionsSubunitIdentifier,
    val authorIdentifier: SubunitPermissionsAuthorIdentifier,
    @Contextual val permissionScope: SubunitPermissionScope,
    val description: String,
    @Contextual val startDate: Instant,
    val subjectPersonDetails: PermissionsSubjectPersonDetails? = null,
    val subunitName: String? = null
)
