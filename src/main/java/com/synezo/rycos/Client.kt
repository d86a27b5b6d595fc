/*
 * Gson-mapped payload whose pakietKlienta defaults to this code's package name.
 */
package com.synezo.rycos

import com.google.gson.annotations.SerializedName

data class Client(
    @SerializedName("pakietKlienta")
    var pakietKlienta: String = "com.synezo.rycos",
)
