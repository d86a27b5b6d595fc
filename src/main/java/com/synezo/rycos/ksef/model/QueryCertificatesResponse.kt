/*
 * Serializable result of a certificate query: the listed items plus a hasMore flag.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QueryCertificatesResponse(
    val certificates: List<CertificateListItem>,
    val hasMore: Boolean,
)
