package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of an error answer's exceptionDetailList; every field may be absent.
 */
@Serializable
data class ExceptionDetails(
    @SerialName("exceptionCode")
    val exceptionCode: Int? = null,
    @SerialName("exceptionDescription")
    val exceptionDescription: String? = null,
    @SerialName("details")
    val details: List<String>? = null,
)
