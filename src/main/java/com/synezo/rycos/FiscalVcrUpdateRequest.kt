/*
 * Gson request body sending a VCR id, currency, licence token and VAT rate table.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class FiscalVcrUpdateRequest (

    @field:SerializedName("currencyVCR") var currencyVCR: String? = null,
    @field:SerializedName("idVCR") var idVCR: String? = null,
    @field:SerializedName("licenceToken") var licenceToken: String? = null,
    @field:SerializedName("ratesVAT") var ratesVAT: PTUTable? = null
)
