/*
 * Serializable triple of integer limits counted per second, minute and hour.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class EffectiveApiRateLimitValues (

    val perSecond: Int,

    val perMinute: Int,

    val perHour: Int

)
