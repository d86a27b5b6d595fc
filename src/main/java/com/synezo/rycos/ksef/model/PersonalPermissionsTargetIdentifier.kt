package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/** Target identifier filter for personal permissions query. */
@Serializable
data class PersonalPermissionsTargetIdentifier(
    @Contextual val type: PersonalPermissionsTargetIdentifierType,
    val value: String? = null,
)
