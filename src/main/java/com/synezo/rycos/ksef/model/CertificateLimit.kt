/*
 * Serializable certificate quota pairing the limit with the amount still remaining.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class CertificateLimit(
    val remaining: Int,
    val limit: Int,
)
