/*
 * Request body that grants permissions to a subject, carrying its identifier and details, a
 * description, and permissions each serialized through a contextual serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class EuEntityPermissionsGrantRequest(
    val subjectIdentifier: EuEntityPermissionsSubjectIdentifier,
    val permissions: List<@Contextual EuEntityPermissionType>,
    val description: String,
    val subjectDetails: EuEntityPermissionSubjectDetails,
)
