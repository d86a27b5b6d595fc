/*
 * Holds one optional, mutable forDate string read from JSON key forDate.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class WkfDates(
    @SerializedName("forDate")
    var forDate: String? = null
)
