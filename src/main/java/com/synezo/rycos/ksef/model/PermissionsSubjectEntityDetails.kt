/*
 * Holds an entity subject's details type, full name and an optional address, for kotlinx
 * serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Encoding subjectDetailsType needs a serializer for it registered in the format's contextual
 * module; when address is missing from the input it decodes as null.
 */
@Serializable
data class PermissionsSubjectEntityDetails(
    @Contextual
    val subjectDetailsType: EntitySubjectDetailsType,
    val fullName: String,
    val address: String? = null
)
