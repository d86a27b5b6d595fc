package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EntityAuthorizationPermissionsGrantRequest
 */
@Serializable
data class EntityAuthorizationPermissionsGrantRequest(

    @SerialName(value = "subjectIdentifier")
    val subjectIdentifier: EntityAuthorizationPermissionsSubjectIdentifier,

    @Contextual
    @SerialName(value = "permission")
    val permission: EntityAuthorizationPermissionType,

    @SerialName(value = "description")
    val description: String,

    @SerialName(value = "subjectDetails")
    val subjectDetails: EntityDetails
)
