package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Entity identified by a seal certificate fingerprint; both fields required.
 */
@Serializable
data class EntityByFingerprintDetails(
    @SerialName("fullName")
    val fullName: String,
    @SerialName("address")
    val address: String,
)
