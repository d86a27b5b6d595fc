/*
 * Request body for granting permissions to a subject: its identifier, the permission list, a
 * description and subject details, each serialized under its property name.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EntityPermissionsGrantRequest(
    @SerialName("subjectIdentifier")
    val subjectIdentifier: EntityPermissionsSubjectIdentifier,
    @SerialName("permissions")
    val permissions: List<EntityPermission>,
    @SerialName("description")
    val description: String,
    @SerialName("subjectDetails")
    val subjectDetails: EntityDetails,
)
