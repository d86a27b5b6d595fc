/*
 * Pairs a subject type with its string value; the type is serialized through a contextual
 * serializer from the serializers module.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class EntityPermissionsSubjectIdentifier(
    @Contextual val type: EntityPermissionsSubjectIdentifierType,
    val value: String,
)
