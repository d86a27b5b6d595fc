@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Request DTO for sending an encrypted invoice to the KSeF API.
 *
 * @property invoiceHash Hash of the invoice as bytes.
 * @property invoiceSize Size of the invoice in bytes.
 * @property encryptedInvoiceHash Hash of the encrypted invoice as bytes.
 * @property encryptedInvoiceSize Size of the encrypted invoice in bytes.
 * @property encryptedInvoiceContent Encrypted invoice payload as bytes.
 * @property offlineMode Indicates offline upload mode.
 * @property hashOfCorrectedInvoice Hash of the corrected invoice bytes (optional).
 */
@Serializable
data class SendInvoiceRequest(
    val invoiceHash: ByteArray,
    val invoiceSize: Long,
    val encryptedInvoiceHash: ByteArray,
    val encryptedInvoiceSize: Long,
    val encryptedInvoiceContent: ByteArray,
    val offlineMode: Boolean? = false,
    val hashOfCorrectedInvoice: ByteArray? = null,
)
