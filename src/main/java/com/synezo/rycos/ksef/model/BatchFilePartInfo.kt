@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Per-part metadata for [BatchFileInfo]: the part's ordinal number, size and hash.
 */
@Serializable
data class BatchFilePartInfo(
    val ordinalNumber: Int,
    val fileSize: Long,
    val fileHash: ByteArray,
)
