/*
 * Holds serializable token items; continuationToken defaults to null, so decoded input may omit
 * it.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QueryTokensResponse(
    val tokens: List<QueryTokensResponseItem>,
    val continuationToken: String? = null
)
