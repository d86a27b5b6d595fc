/*
 * Serializable body carrying the retrieved certificate entries as one required list.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class RetrieveCertificatesResponse(
    val certificates: List<RetrieveCertificatesListItem>,
)
