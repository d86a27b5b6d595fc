/*
 * Serializable record of one invoice package part: its order, name, method, URL, plain and
 * encrypted sizes and hashes, and expiry.
 */
@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import java.net.URI
import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * URI has no built-in serializer, so the serializers module must supply one for url.
 */
@Serializable
data class InvoicePackagePart(
    val ordinalNumber: Int,
    val partName: String,
    val method: String,
    @Contextual
    val url: URI,
    val partSize: Long,
    val partHash: ByteArray,
    val encryptedPartSize: Long,
    val encryptedPartHash: ByteArray,
    @Contextual
    val expirationDate: Instant,
)
