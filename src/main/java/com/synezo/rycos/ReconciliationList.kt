package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * The empty-list default applies only to Kotlin calls that omit the argument.
 */
data class ReconciliationList(
    @SerializedName("total") val total: Int,
    @SerializedName("reconciliations") val reconciliations: List<ReconciliationItem> = emptyList()
)
