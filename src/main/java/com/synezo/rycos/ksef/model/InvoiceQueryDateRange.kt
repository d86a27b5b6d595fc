package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Date window of an invoice query; an absent end leaves the range open.
 */
@Serializable
data class InvoiceQueryDateRange(
    @Contextual
    @SerialName("dateType")
    val dateType: InvoiceQueryDateType,
    @Contextual
    @SerialName("from")
    val from: Instant,
    @Contextual
    @SerialName("to")
    val to: Instant? = null,
    @SerialName("restrictToPermanentStorageHwmDate")
    val restrictToPermanentStorageHwmDate: Boolean? = null,
)
