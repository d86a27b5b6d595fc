package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Effective limit of certificate enrollments; absent when none applies.
 */
@Serializable
data class EnrollmentEffectiveSubjectLimits(
    @SerialName("maxEnrollments")
    val maxEnrollments: Int? = null,
)
