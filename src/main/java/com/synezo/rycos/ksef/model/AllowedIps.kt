/*
 * Serializable lists of allowed IPv4 addresses, ranges and masks, kept as strings; each list is
 * optional and defaults to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AllowedIps(

    @SerialName(value = "ip4Addresses")
    val ip4Addresses: List<String>? = null,

    @SerialName(value = "ip4Ranges")
    val ip4Ranges: List<String>? = null,

    @SerialName(value = "ip4Masks")
    val ip4Masks: List<String>? = null

)
