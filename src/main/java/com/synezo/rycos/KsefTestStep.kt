/*
 * Gson-mapped record of one named test step with its outcome, message and optional duration.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefTestStep(
    @SerializedName("step") val step: String,
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("durationMs") val durationMs: Long? = null
)
