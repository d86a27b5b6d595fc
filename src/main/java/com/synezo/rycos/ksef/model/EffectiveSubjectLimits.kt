/*
 * Serializable holder for optional enrollment and certificate limits; either one is null when
 * absent.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class EffectiveSubjectLimits(
    val enrollment: EnrollmentEffectiveSubjectLimits? = null,
    val certificate: CertificateEffectiveSubjectLimits? = null
)
