/*
 * Serializable person record whose names and identifier are all required, with no defaults.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class PersonByFingerprintWithIdentifierDetails(
    val firstName: String,
    val lastName: String,
    val identifier: PersonIdentifier,
)
