/*
 * Pairs a required AuthVCR with an optional externalrefFR string, defaulting to null.
 */
package com.synezo.rycos

data class PostfindFR(
    val authVCR: AuthVCR,
    val externalrefFR: String? = null
)
