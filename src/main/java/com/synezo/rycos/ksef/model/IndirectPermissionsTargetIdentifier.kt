/*
 * Pairs a target identifier kind with an optional value; the kind is serialized through a
 * contextual serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class IndirectPermissionsTargetIdentifier(
    @Contextual
    val type: IndirectPermissionsTargetIdentifierType,

    val value: String? = null,
)
