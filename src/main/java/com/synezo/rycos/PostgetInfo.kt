/*
 * Pairs a required AuthVCR with an optional getInformation flag, defaulting to null.
 */
package com.synezo.rycos

data class PostgetInfo(
    val authVCR: AuthVCR,
    val getInformation: Boolean? = null
)
