/*
 * Request body that grants a list of permissions to one subject, with a description and subject
 * details.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonPermissionsGrantRequest(
    @SerialName("subjectIdentifier") val subjectIdentifier: PersonPermissionsSubjectIdentifier,
    @SerialName("permissions") val permissions: List<@Contextual PersonPermissionType>,
    @SerialName("description") val description: String,
    @SerialName("subjectDetails") val subjectDetails: PersonPermissionSubjectDetails,
)
