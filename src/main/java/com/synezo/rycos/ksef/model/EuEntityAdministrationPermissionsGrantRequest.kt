/*
 * Bundles two identifiers, a description, a name and two detail objects into one payload that
 * kotlinx.serialization can encode and decode.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing.
 */
@Serializable
data class EuEntityAdministrationPermissionsGrantRequest(
    val subjectIdentifier: EuEntityAdministrationPermissionsSubjectIdentifier,
    val contextIdentifier: EuEntityAdministrationPermissionsContextIdentifier,
    val description: String,
    val euEntityName: String,
    val subjectDetails: EuEntityPermissionSubjectDetails,
    val euEntityDetails: EuEntityDetails,
)
