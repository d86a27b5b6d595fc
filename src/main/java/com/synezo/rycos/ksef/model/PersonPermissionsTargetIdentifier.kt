/*
 * Pairs a target identifier kind with an optional value that defaults to null when omitted; the
 * kind uses a contextual serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PersonPermissionsTargetIdentifier(

    @Contextual
    val type: PersonPermissionsTargetIdentifierType,

    val value: String? = null
)
