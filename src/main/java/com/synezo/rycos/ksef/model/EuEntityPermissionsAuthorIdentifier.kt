/*
 * Holds an author identifier as its kind, serialized through a contextual serializer, plus the raw
 * string value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class EuEntityPermissionsAuthorIdentifier(
    @Contextual val type: EuEntityPermissionsAuthorIdentifierType,
    val value: String,
)
