/*
 * Holds the criteria for an invoice query as a kotlinx.serialization model. Subject type and date
 * range must always be given, while every other criterion is nullable and defaults to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class InvoiceQueryFilters(
    @SerialName("subjectType")
    @Contextual
    val subjectType: InvoiceQuerySubjectType,
    @SerialName("dateRange")
    val dateRange: InvoiceQueryDateRange,
    @SerialName("ksefNumber")
    val ksefNumber: String? = null,
    @SerialName("invoiceNumber")
    val invoiceNumber: String? = null,
    @SerialName("amount")
    val amount: InvoiceQueryAmount? = null,
    @SerialName("sellerNip")
    val sellerNip: String? = null,
    @SerialName("buyerIdentifier")
    val buyerIdentifier: InvoiceQueryBuyerIdentifier? = null,
    @SerialName("currencyCodes")
    val currencyCodes: List<@Contextual CurrencyCode>? = null,
    @SerialName("invoicingMode")
    @Contextual
    val invoicingMode: InvoicingMode? = null,
    @SerialName("isSelfInvoicing")
    val isSelfInvoicing: Boolean? = null,
    @SerialName("formType")
    @Contextual
    val formType: InvoiceQueryFormType? = null,
    @SerialName("invoiceTypes")
    val invoiceTypes: List<@Contextual InvoiceType>? = null,
    @SerialName("hasAttachment")
    val hasAttachment: Boolean? = null,
)
