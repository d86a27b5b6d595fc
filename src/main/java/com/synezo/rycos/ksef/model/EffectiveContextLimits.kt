/*
 * Pairs the effective context limits of online and batch sessions for serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class EffectiveContextLimits (

    val onlineSession: OnlineSessionEffectiveContextLimits,

    val batchSession: BatchSessionEffectiveContextLimits

)
