/*
 * Gson-mapped data class with two nullable, mutable strings serialized under their own names.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Cashier(
    @SerializedName("nazwa")
    var nazwa: String?,
    @SerializedName("haslo")
    var haslo: String?
)
