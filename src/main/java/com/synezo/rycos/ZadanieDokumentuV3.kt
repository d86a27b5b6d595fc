/*
 * Request pairing an oryginał flag with an optional nested WydrukRequest.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * oryginal defaults to false here, whereas ZadanieDokumenu leaves it nullable.
 */
data class ZadanieDokumentuV3 constructor(
    @SerializedName("oryginał")
    var oryginal: Boolean = false,
    @SerializedName("wydruk")
    var wydruk: WydrukRequest? = null
)
