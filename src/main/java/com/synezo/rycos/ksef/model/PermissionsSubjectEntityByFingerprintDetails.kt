/*
 * Carries a subject's details type, full name and optional address, which defaults to null, for
 * kotlinx serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PermissionsSubjectEntityByFingerprintDetails(
    @Contextual
    val subjectDetailsType: EntitySubjectByFingerprintDetailsType,
    val fullName: String,
    val address: String? = null,
)
