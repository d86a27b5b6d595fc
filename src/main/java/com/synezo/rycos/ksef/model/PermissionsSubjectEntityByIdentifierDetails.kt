/*
 * Carries a subject's details type and full name; the contextual type needs a serializer
 * registered in the SerializersModule.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PermissionsSubjectEntityByIdentifierDetails(
    @Contextual
    val subjectDetailsType: EntitySubjectByIdentifierDetailsType,
    val fullName: String,
)
