/*
 * Holds one invoice's metadata for kotlinx.serialization, and the file-level UseSerializers makes
 * invoiceHash and hashOfCorrectedInvoice encode as Base64 text. The dates, invoicingMode and
 * invoiceType are marked @Contextual, so the serializer module in use must register serializers
 * for those types.
 */
@file:kotlinx.serialization.UseSerializers(org.openapitools.client.infrastructure.Base64ByteArraySerializer::class)

package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Only the last three properties have null defaults and may be absent from input, while every
 * other property is required when decoding.
 */
@Serializable
data class InvoiceMetadata(
    val ksefNumber: String,
    val invoiceNumber: String,
    @Contextual val issueDate: LocalDate,
    @Contextual val invoicingDate: Instant,
    @Contextual val acquisitionDate: Instant,
    @Contextual val permanentStorageDate: Instant,
    val seller: InvoiceMetadataSeller,
    val buyer: InvoiceMetadataBuyer,
    val netAmount: Double,
    val grossAmount: Double,
    val vatAmount: Double,
    val currency: String,
    @Contextual val invoicingMode: InvoicingMode,
    @Contextual val invoiceType: InvoiceType,
    val formCode: FormCode,
    val isSelfInvoicing: Boolean,
    val hasAttachment: Boolean,
    val invoiceHash: ByteArray,
    val hashOfCorrectedInvoice: ByteArray? = null, // Optional correction hash
    val thirdSubjects: List<InvoiceMetadataThirdSubject>? = null,
    val authorizedSubject: InvoiceMetadataAuthorizedSubject? = null
)
