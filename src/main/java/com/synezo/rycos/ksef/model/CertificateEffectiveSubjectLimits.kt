package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Limity skuteczne podmiotu dla certyfikatów
 */
@Serializable
data class CertificateEffectiveSubjectLimits(
    /**
     * Maksymalna liczba certyfikatów dla podmiotu
     */
    val maxCertificates: Int? = null
)
