/*
 * Holds a context identifier: its kind, serialized contextually, and its raw value string.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PersonalPermissionsContextIdentifier(
    @Contextual val type: PersonalPermissionsContextIdentifierType,
    val value: String,
)
