package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Limity skuteczne paczkowej sesji
 */
@Serializable
data class BatchSessionEffectiveContextLimits(
    /**
     * Maksymalny rozmiar faktury w MB
     */
    val maxInvoiceSizeInMB: Int,

    /**
     * Maksymalny rozmiar faktury wraz z załącznikiem w MB
     */
    val maxInvoiceWithAttachmentSizeInMB: Int,

    /**
     * Maksymalna liczba faktur
     */
    val maxInvoices: Int
)
