/*
 * Reports whether attachments are allowed and the revocation instant, both null when absent from
 * the payload.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public data class CheckAttachmentPermissionStatusResponse(
    val isAttachmentAllowed: kotlin.Boolean? = null,
    @Contextual
    val revokedDate: Instant? = null
)
