/*
 * Pairs a required AuthVCR with an optional checkStatus flag, defaulting to null.
 */
package com.synezo.rycos

data class Postcheckuser(
    val authVCR: AuthVCR,
    val checkStatus: Boolean? = null
)
