/*
 * Gson model of VCR information: identifiers, model, version, NIP, licence end, clock, currency,
 * VAT table and a read-only flag.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class FiscalVcrInfo (

    @field:SerializedName("currencyVCR") var currencyVCR: String? = null,
    @field:SerializedName("idVCR") var idVCR: String? = null,
    @field:SerializedName("lastDFR") var lastDFR: String? = null,
    @field:SerializedName("licenseEnd") var licenseEnd: String? = null,
    @field:SerializedName("modelVCR") var modelVCR: String? = null,
    @field:SerializedName("nipVCR") var nipVCR: String? = null,
    @field:SerializedName("ratesVAT") var ratesVAT: PTUTable? = null,
    @field:SerializedName("readonlyVCR") var readonlyVCR: Boolean? = null,
    @field:SerializedName("remainVATchanges") var remainVATchanges: String? = null,
    @field:SerializedName("timeofVCR") var timeofVCR: String? = null,
    @field:SerializedName("versionVCR") var versionVCR: String? = null
)
