@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Metadata for a batch file: its total size, its hash and its parts.
 */
@Serializable
data class BatchFileInfo(
    val fileSize: Long,
    val fileHash: ByteArray,
    val fileParts: List<BatchFilePartInfo>,
)
