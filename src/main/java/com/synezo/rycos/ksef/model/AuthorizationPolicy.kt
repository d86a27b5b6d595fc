/*
 * Serializable authorization policy carrying optional allowed-IP settings.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * A missing allowedIps field decodes to its null default.
 */
@Serializable
data class AuthorizationPolicy(
    val allowedIps: AllowedIps? = null,
)
