/*
 * Serializable flag saying whether a request is allowed, plus enrollment and certificate limits.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class CertificateLimitsResponse(
    val canRequest: Boolean,
    val enrollment: CertificateLimit,
    val certificate: CertificateLimit
)
