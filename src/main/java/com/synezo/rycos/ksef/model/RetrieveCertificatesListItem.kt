/*
 * Describes one retrieved certificate; the file-wide serializer setting carries the ByteArray
 * certificate as Base64 text.
 */
@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Decoding fails unless a contextual serializer for KsefCertificateType is registered.
 */
@Serializable
data class RetrieveCertificatesListItem(
    val certificate: ByteArray,
    val certificateName: String,
    val certificateSerialNumber: String,
    @Contextual val certificateType: KsefCertificateType,
)
