/*
 * Serializable request body that grants a described permission to a subject within a context;
 * subunitName is optional and defaults to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class SubunitPermissionsGrantRequest(
    val subjectIdentifier: SubunitPermissionsSubjectIdentifier,
    val contextIdentifier: SubunitPermissionsContextIdentifier,
    val description: String,
    val subjectDetails: PersonPermissionSubjectDetails,
    val subunitName: String? = null
)
