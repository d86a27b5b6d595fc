/*
 * Gson reads or writes this JSON payload, binding each key to one nullable property through its
 * annotation.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key absent from the JSON leaves its property null.
 */
data class CreatedFR(
    @SerializedName("idVCR")
    var idVCR: String? = null,

    @SerializedName("externalrefFR")
    var externalrefFR: String? = null,

    @SerializedName("created")
    var created: Boolean? = null,

    @SerializedName("error")
    var error: ErrorDetails? = null,

    @SerializedName("errorDescription")
    var errorDescription: String? = null,

    @SerializedName("fiscalReceipt")
    var fiscalReceipt: FiscalReceipt? = null,

    @SerializedName("output")
    var output : FROutput? = null
)
