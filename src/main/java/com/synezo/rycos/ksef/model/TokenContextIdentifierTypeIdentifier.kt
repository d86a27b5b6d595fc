/*
 * Pairs a context identifier type, serialized through a contextual serializer, with its string
 * value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class TokenContextIdentifierTypeIdentifier(
    @Contextual val type: TokenContextIdentifierType,
    val value: String
)
