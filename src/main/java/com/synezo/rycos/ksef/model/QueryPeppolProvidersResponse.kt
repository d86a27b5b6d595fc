/*
 * Serializable response pairing a list of PeppolProvider entries with a hasMore flag.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class QueryPeppolProvidersResponse(
    val peppolProviders: List<PeppolProvider>,
    val hasMore: Boolean,
)
