/*
 * Serializable response whose only field is a required reference number string.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class PermissionsOperationResponse(
    val referenceNumber: String
)
