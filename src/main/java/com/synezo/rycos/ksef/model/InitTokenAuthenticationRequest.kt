/*
 * Request body for token authentication; the file-level serializer encodes the encrypted token
 * bytes as Base64, and authorizationPolicy defaults to null when omitted.
 */
@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class InitTokenAuthenticationRequest(
    val challenge: String,
    val contextIdentifier: AuthenticationContextIdentifier,
    val encryptedToken: ByteArray,
    val authorizationPolicy: AuthorizationPolicy? = null
)
