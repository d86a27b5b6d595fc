/*
 * Holds a public key certificate with its validity window and the uses it serves; the file-level
 * serializer makes the certificate bytes travel as Base64 text.
 */
@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both Instant fields and the usage entries are marked Contextual, so their format is looked up in
 * the serializers module at runtime.
 */
@Serializable
data class PublicKeyCertificate (
    /**
     * Certyfikat klucza publicznego
     */
    @SerialName(value = "certificate") val certificate: ByteArray,

    /**
     * Data wystawienia certyfikatu
     */
    @Contextual
    @SerialName(value = "validFrom") val validFrom: Instant,

    /**
     * Planowana data końca ważności certyfikatu
     */
    @Contextual
    @SerialName(value = "validTo") val validTo: Instant,

    @SerialName(value = "usage") val usage: List<@Contextual PublicKeyCertificateUsage>
)
