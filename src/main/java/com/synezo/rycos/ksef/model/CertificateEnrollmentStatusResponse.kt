/*
 * Serializable enrollment status with request time, status info and a serial number that is null
 * when absent.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class CertificateEnrollmentStatusResponse(
    @Contextual
    val requestDate: Instant,
    val status: StatusInfo,
    val certificateSerialNumber: String? = null,
)
