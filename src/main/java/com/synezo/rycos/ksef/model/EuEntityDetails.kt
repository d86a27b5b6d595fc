package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Name and address of the EU entity; both required.
 */
@Serializable
data class EuEntityDetails(
    @SerialName("fullName")
    val fullName: String,
    @SerialName("address")
    val address: String,
)
