package com.synezo.rycos.ksef.model

import java.net.URI
import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One UPO page: its reference number and a download URL valid until the expiration date.
 */
@Serializable
data class UpoPageResponse(
    @SerialName("referenceNumber")
    val referenceNumber: String,
    @Contextual
    @SerialName("downloadUrl")
    val downloadUrl: URI,
    @Contextual
    @SerialName("downloadUrlExpirationDate")
    val downloadUrlExpirationDate: Instant,
)
