/*
 * Serializable value object holding an entity's full name, which is required.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class EntityDetails(
    val fullName: String
)
