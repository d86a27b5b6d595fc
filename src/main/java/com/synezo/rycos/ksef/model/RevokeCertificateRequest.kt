/*
 * Serializable body for a certificate revocation with an optional reason.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class RevokeCertificateRequest(
    @Contextual
    val revocationReason: CertificateRevocationReason? = null,
)
