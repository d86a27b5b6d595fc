package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents Peppol service provider data.
 *
 * @param id Service provider identifier.
 * @param name Service provider readable name.
 * @param dateCreated Date of creation in the system.
 */

@Serializable

data class PeppolProvider (

    /* Service provider identifier. */
    @SerialName(value = "id")
    val id: kotlin.String,

    /* Service provider readable name. */
    @SerialName(value = "name")
    val name: kotlin.String,

    /* Date of creation in the system. */
    @Contextual
    @SerialName(value = "dateCreated")
    val dateCreated: Instant

)
