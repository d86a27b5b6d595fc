/*
 * A serializable subject identifier that pairs a type, which needs a contextual serializer at
 * runtime, with its string value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class IndirectPermissionsSubjectIdentifier(
    @Contextual
    val type: IndirectPermissionsSubjectIdentifierType,
    val value: String
)
