/*
 * Gson-mapped receipt output as string arrays, in PDF and ESC/POS forms.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class FROutput(
    @SerializedName("pdf") var pdf: Array<String>? = null,
    @SerializedName("escpos") var escpos: Array<String>? = null,
)
