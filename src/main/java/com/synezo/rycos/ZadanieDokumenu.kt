/*
 * Maps the JSON keys oryginał and pdf onto a nullable flag and integer.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class ZadanieDokumenu(
    @SerializedName("oryginał")
    var oryginal: Boolean? = null,
    @SerializedName("pdf")
    var pdf: Int? = null
)
