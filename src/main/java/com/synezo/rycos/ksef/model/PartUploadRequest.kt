package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Upload part request
 */

@Serializable

data class PartUploadRequest (

    @SerialName(value = "ordinalNumber")
    val ordinalNumber: kotlin.Int,

    @SerialName(value = "method")
    val method: kotlin.String,

    @Contextual
    @SerialName(value = "url")
    val url: java.net.URI,

    @SerialName(value = "headers")
    val headers: kotlin.collections.Map<kotlin.String, kotlin.String?>

)
