package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * E-mail delivery of a receipt (element PARAMETRY_WYDANIA, rodzaj 2): recipient, subject, body.
 */
data class Email(
    @SerializedName("adresat") var adresat: String? = null,
    @SerializedName("temat") var temat: String? = null,
    @SerializedName("treść") var tresc: String? = null
)
