@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import java.net.URI
import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Pozycja listy statusów faktur w sesji.
 *
 * - `invoiceHash` — surowe bajty skrótu faktury (domyślny serializer tablicy bajtów).
 * - Daty są serializowane kontekstowo, domyślnie w formacie ISO 8601.
 * - `upoDownloadUrl` — adres do pobrania UPO; wymaga serializera `java.net.URI`
 *   zarejestrowanego w kontekście serializacji.
 *
 * Pola opcjonalne: `invoiceNumber`, `ksefNumber`, `invoiceFileName`,
 * `acquisitionDate`, `permanentStorageDate`, `upoDownloadUrl`,
 * `upoDownloadUrlExpirationDate`, `invoicingMode`.
 */
@Serializable
data class SessionInvoiceStatusResponse(
    val ordinalNumber: Int,
    val referenceNumber: String,
    val invoiceHash: ByteArray,
    @Contextual val invoicingDate: Instant,
    val status: InvoiceStatusInfo,
    val invoiceNumber: String? = null,
    val ksefNumber: String? = null,
    val invoiceFileName: String? = null,
    @Contextual val acquisitionDate: Instant? = null,
    @Contextual val permanentStorageDate: Instant? = null,
    @Contextual val upoDownloadUrl: URI? = null,
    @Contextual val upoDownloadUrlExpirationDate: Instant? = null,
    @Contextual val invoicingMode: InvoicingMode? = null,
)
