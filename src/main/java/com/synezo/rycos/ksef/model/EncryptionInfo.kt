@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Encryption info holding an encrypted symmetric key and its initialization vector.
 *
 * @property encryptedSymmetricKey The encrypted symmetric key.
 * @property initializationVector The initialization vector.
 */
@Serializable
data class EncryptionInfo(
    val encryptedSymmetricKey: ByteArray,
    val initializationVector: ByteArray
)
