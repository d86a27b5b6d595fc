/*
 * Holds the decoded reply describing an authentication token's status, which kotlinx.serialization
 * fills from the response body.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class TokenStatusResponse(
        val referenceNumber: String,
        val authorIdentifier: TokenAuthorIdentifierTypeIdentifier,
        val contextIdentifier: TokenContextIdentifierTypeIdentifier,
        val description: String,
        val requestedPermissions: List<@Contextual TokenPermissionType>,
        @Contextual
        val dateCreated: Instant,
        @Contextual
        val status: AuthenticationTokenStatus,
        @Contextual
        val lastUseDate: Instant? = null,
        val statusDetails: List<String>? = null
)
