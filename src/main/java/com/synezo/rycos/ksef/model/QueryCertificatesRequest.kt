package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/** Request to list certificates; all fields optional. */
@Serializable
data class QueryCertificatesRequest(
    val certificateSerialNumber: String? = null,
    val name: String? = null,
    @Contextual val type: KsefCertificateType? = null,
    @Contextual val status: CertificateListItemStatus? = null,
    @Contextual val expiresAfter: Instant? = null,
)
