/*
 * Details of a correction to an earlier invoice; the two invoice numbers and correctionReason are
 * required, and the other fields may be null.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefCorrectionData(
    @SerializedName("correctedInvoiceNumber") val correctedInvoiceNumber: String,
    @SerializedName("correctedInvoiceKsefNumber") val correctedInvoiceKsefNumber: String,
    @SerializedName("correctedInvoiceDate") val correctedInvoiceDate: String? = null,
    @SerializedName("correctionReason") val correctionReason: String,
    @SerializedName("correctionType") val correctionType: String? = "AMOUNT",
    @SerializedName("correctionEffectType") val correctionEffectType: String? = null
)
