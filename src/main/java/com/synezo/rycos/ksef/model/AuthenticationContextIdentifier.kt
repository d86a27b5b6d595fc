/*
 * Pairs an identifier type with its value; @Contextual makes serialization look up the type's
 * serializer in the module.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationContextIdentifier(
    @Contextual
    val type: AuthenticationContextIdentifierType,
    val value: String
)
