/*
 * Serializable status response whose single required field is a StatusInfo value.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class PermissionsOperationStatusResponse(
    val status: StatusInfo
)
