/*
 * Gson-serialized payment record with a required method and integer amount, plus optional date and
 * due-date strings.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class KsefPayment(
    @SerializedName("method")
    val method: String,

    @SerializedName("amount")
    val amount: Int,

    @SerializedName("date")
    val date: String? = null,

    @SerializedName("dueDate")
    val dueDate: String? = null
)
