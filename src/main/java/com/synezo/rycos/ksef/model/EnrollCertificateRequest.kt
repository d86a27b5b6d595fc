@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Request body for enrolling a KSeF certificate.
 */
@Serializable
data class EnrollCertificateRequest(
    /**
     * Human-readable name for the certificate.
     */
    val certificateName: String,

    /**
     * Kind of certificate being enrolled.
     */
    @Contextual val certificateType: KsefCertificateType,

    /**
     * Certificate Signing Request bytes.
     */
    val csr: ByteArray,

    /**
     * Optional start of validity; omitted when null.
     */
    @Contextual val validFrom: Instant? = null,
)
