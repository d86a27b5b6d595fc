package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Gson fills debit, credit and total from JSON; total is never computed here.
 */
data class ReconciliationSchemesDetails(
    @SerializedName("debit")
    val debit: ReconciliationLabelField,
    @SerializedName("credit")
    val credit: ReconciliationLabelField,
    @SerializedName("total")
    val total: ReconciliationLabelField,
)
