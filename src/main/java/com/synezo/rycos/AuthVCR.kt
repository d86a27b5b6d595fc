package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Cash-register credentials a client may send with a fiscal request. They are only logged (masked);
 * the register is always used with the owner password from the secure preferences.
 */
data class AuthVCR(
    @SerializedName("pin") var pin: String? = null,
    @SerializedName("password") var password: String? = null,
    @SerializedName("passwordVCR") var passwordVCR: String? = null
)
