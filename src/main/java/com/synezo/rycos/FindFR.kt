/*
 * Gson-mapped reply saying whether a requested fiscal number exists, with error details or the
 * fiscal receipt.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * JSON keys that are absent leave these fields null.
 */
data class FindFR(

    @SerializedName("idVCR")
    var idVCR: String? = null,

    /*
	 * Requested number exists
	 */

    @SerializedName("result")
    var result: Boolean? = null,

    /*
	 * Error details
	 */
    @SerializedName("error")
    var error: ErrorDetails? = null,

    /*
	 * Fiscal document details
	 */
    @SerializedName("detailsFR")
    var detailsFR: FiscalReceipt? = null
)
