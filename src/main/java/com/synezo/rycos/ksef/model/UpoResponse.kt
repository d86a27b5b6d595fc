package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * UPO of a session, split into downloadable pages.
 */
@Serializable
data class UpoResponse(
    @SerialName("pages")
    val pages: List<UpoPageResponse>,
)
