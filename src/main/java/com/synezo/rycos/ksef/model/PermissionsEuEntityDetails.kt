/*
 * Serializable pair of required name and address strings; decoding fails if either is missing.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class PermissionsEuEntityDetails(
    val fullName: String,
    val address: String
)
