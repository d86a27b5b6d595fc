/*
 * Identifies a subject by pairing a contextually serialized type with its plain string value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class EntityAuthorizationPermissionsSubjectIdentifier(
    @Contextual val type: EntityAuthorizationPermissionsSubjectIdentifierType,
    val value: String
)
