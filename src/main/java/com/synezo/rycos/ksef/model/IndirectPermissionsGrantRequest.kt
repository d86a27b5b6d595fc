/*
 * Describes a serializable request that grants indirect permissions to a subject, with an optional
 * target identifier.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The permission types need a contextual serializer registered in the serializers module at
 * runtime.
 */
@Serializable
data class IndirectPermissionsGrantRequest(
    val subjectIdentifier: IndirectPermissionsSubjectIdentifier,
    val permissions: List<@Contextual IndirectPermissionType>,
    val description: String,
    val subjectDetails: PersonPermissionSubjectDetails,
    val targetIdentifier: IndirectPermissionsTargetIdentifier? = null
)
