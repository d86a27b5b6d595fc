/*
 * Carries the error fields a service reply may hold; every field defaults to null, so missing keys
 * decode without failing.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The timestamp serializer is looked up at runtime from the format's serializers module.
 */
@Serializable
data class ExceptionInfo(
    val exceptionDetailList: List<ExceptionDetails>? = null,
    val referenceNumber: String? = null,
    val serviceCode: String? = null,
    val serviceCtx: String? = null,
    val serviceName: String? = null,
    @Contextual
    val timestamp: Instant? = null
)
